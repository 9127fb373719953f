package com.fenravo.common.Model;

import com.fenravo.common.utils.PlanEnums;

/**
 * An entry of the in-call options list: its label and the option it stands for.
 */
public class CallOptionModel {
    private final String name;
    private final PlanEnums.CALLOption callOption;

    public CallOptionModel(String name, PlanEnums.CALLOption callOption) {
        this.name = name;
        this.callOption = callOption;
    }

    public String getName() {
        return name;
    }

    public PlanEnums.CALLOption getCallOption() {
        return callOption;
    }
}
