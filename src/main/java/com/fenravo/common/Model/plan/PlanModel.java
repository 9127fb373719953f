/*
 * Serializable plan with an id, a title and its list of PlanPath entries. The title is read from
 * or written to the JSON key "title" through Gson's SerializedName. The plan type is not stored as
 * its own field; it is derived from the isUsingSurah flag, so the flag and the type setters write
 * the same state.
 */
package com.fenravo.common.Model.plan;

import com.google.gson.annotations.SerializedName;
import com.fenravo.common.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;

public class PlanModel implements Serializable {
    String id;
    @SerializedName("title")
    String planTitle;
    ArrayList<PlanPath> paths;
    boolean isUsingSurah = false;

    public String getPlanTitle() {
        return planTitle;
    }

    public void setPlanTitle(String planTitle) {
        this.planTitle = planTitle;
    }

    public ArrayList<PlanPath> getPaths() {
        return paths;
    }

    /**
     * Maps the flag to a type: true gives surah and false gives part.
     */
    public Constants.PlanType getPlanType(){
        return isUsingSurah ? Constants.PlanType.surah : Constants.PlanType.part;
    }

    /**
     * Any type other than surah clears the flag, and so does null, because the == check fails.
     * getPlanType then reports part.
     */
    public void setPlanType(Constants.PlanType planType){
        isUsingSurah = planType == Constants.PlanType.surah;
    }

    public boolean isUsingSurah() {
        return isUsingSurah;
    }

    public void setUsingSurah(boolean usingSurah) {
        isUsingSurah = usingSurah;
    }

    public void setPaths(ArrayList<PlanPath> paths) {
        this.paths = paths;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
