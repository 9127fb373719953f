package com.fenravo.common;

/**
 * Implemented by pager pages that need to know when they are left or shown again.
 */
public interface FragmentLifecycle {
    void onPauseFragment();

    void onResumeFragment();
}
