/*
 * Callback that is handed the int position of a selected item.
 */
package com.fenravo.common.callBacks;

public interface SelectedITemClicks {
    void selectedItemPosition(int position);
}
