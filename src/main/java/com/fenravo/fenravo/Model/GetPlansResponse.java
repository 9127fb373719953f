package com.fenravo.fenravo.Model;

import com.fenravo.common.Model.plan.PlanModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The student's plans. get-call-preferences also fills studentLastNormalCallPreference with the
 * choices of the last session.
 */
public class GetPlansResponse {

    private int statusCode;
    private String message;
    private ArrayList<PlanModel> plans;
    private LastCallPreference studentLastNormalCallPreference;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<PlanModel> getPlans() {
        return plans;
    }

    public LastCallPreference getStudentLastNormalCallPreference() {
        return studentLastNormalCallPreference;
    }

    /**
     * normalPaths holds path types, planPaths the ids of plan paths.
     */
    public static class LastCallPreference {
        private List<String> normalPaths;
        private String readingType;
        private List<String> planPaths;

        public List<String> getNormalPaths() {
            return normalPaths;
        }

        public String getReadingType() {
            return readingType;
        }

        public List<String> getPlanPaths() {
            return planPaths;
        }
    }
}
