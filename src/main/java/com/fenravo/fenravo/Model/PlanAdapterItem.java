/*
 * Tags each list row with an ItemType and holds either a header or a path.
 */
package com.fenravo.fenravo.Model;

import com.fenravo.common.Model.plan.PlanPath;

/**
 * A row of the plans list: a plan header or one of its paths.
 */
public class PlanAdapterItem {

    public enum ItemType {
        HEADER, PATH
    }

    private final ItemType itemType;
    private PlanHeader planHeader;
    private PlanPath planPath;

    /**
     * Each constructor sets just one payload, so the other getter returns null; callers must use
     * the getter that matches itemType.
     */
    public PlanAdapterItem(ItemType itemType, PlanHeader planHeader) {
        this.itemType = itemType;
        this.planHeader = planHeader;
    }

    public PlanAdapterItem(ItemType itemType, PlanPath planPath) {
        this.itemType = itemType;
        this.planPath = planPath;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public PlanHeader getPlanHeader() {
        return planHeader;
    }

    public PlanPath getPlanPath() {
        return planPath;
    }
}
