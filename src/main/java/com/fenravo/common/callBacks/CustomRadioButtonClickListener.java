package com.fenravo.common.callBacks;

import android.widget.RadioButton;

/**
 * Callback that hands over the radio button the user tapped and the row it belongs to.
 */
public interface CustomRadioButtonClickListener {
    void onItemClick(RadioButton radioButton, int position);
}
