/*
 * Callback that receives the PlanEnums.CALLOption value of a clicked option.
 */
package com.fenravo.common.callBacks;

import com.fenravo.common.utils.PlanEnums;

public interface OnCallOptionClickListener {
    void onOptionClicked(PlanEnums.CALLOption optionName);
}
