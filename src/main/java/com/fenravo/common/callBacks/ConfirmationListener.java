package com.fenravo.common.callBacks;

/**
 * Callback for a dialog's confirm button.
 */
public interface ConfirmationListener {
    void onConfirmClicked();
}
