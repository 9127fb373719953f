package com.fenravo.common.callBacks;

/**
 * Callback for the call type dialog: one method per button.
 */
public interface CallTypeListeners {
    void videoCallSelected();

    void audioCallSelected();
}
