package com.fenravo.common.Model.plan;

import java.io.Serializable;

/**
 * One part of a plan path: a range from a surah and ayah to a surah and ayah. Surah numbers are
 * 1-based. status holds a PlanPath.PlanPathProgress name ("done", "inProgress" or "New").
 */
public class PlanPathPartModel implements Serializable {
    private int fromSurah;
    private int toSurah;
    private int fromAyah;
    private int toAyah;
    private String status;

    public int getFromSurah() {
        return fromSurah;
    }

    public int getToSurah() {
        return toSurah;
    }

    public int getFromAyah() {
        return fromAyah;
    }

    public int getToAyah() {
        return toAyah;
    }

    public String getStatus() {
        return status;
    }
}
