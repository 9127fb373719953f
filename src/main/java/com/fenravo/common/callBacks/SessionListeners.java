package com.fenravo.common.callBacks;

/**
 * Callback from a session row asking to delete the session at the given position.
 */
public interface SessionListeners {
    void onDeleteSessionClicked(int position);
}
