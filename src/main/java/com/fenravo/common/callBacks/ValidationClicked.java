package com.fenravo.common.callBacks;

/**
 * Callback from Utils.removeValidation. It is called with 1 whenever the watched text changes,
 * so the screen can validate its inputs again.
 */
public interface ValidationClicked {
    void onValidationClicked(int code);
}
