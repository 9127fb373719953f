/*
 * Callbacks the dependents adapter fires for checkbox toggles, row deletes and row taps.
 */
package com.fenravo.fenravo.view.dependents;

import com.fenravo.fenravo.Model.Dependent;

public interface OnSelectDependent {
    void OnSelect(Dependent dependent, boolean select);
    void OnDelete(int position);
    void onItemClicked(Dependent dependent);
}
