package com.fenravo.common.callBacks;

/**
 * Callback that hands over the trimmed, non-blank cancel reason the user typed.
 */
public interface CancelClickedListener {
    void onCancelClicked(String reason);
}
