package com.fenravo.fenravo.Model;

import java.util.List;

/**
 * The study preferences a student gave: paths, education level, memorized parts, age group and
 * who the app is used for.
 */
public class getStudentPreferance {

    private int statusCode;
    private String message;
    private StudentPreferance data;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public StudentPreferance getData() {
        return data;
    }

    public static class StudentPreferance {
        private List<String> pathPreferance;
        private String educationLevelPreferance;
        private int partsMemorized;
        private String agePreferance;
        private String useAppFor;

        public List<String> getPathPreferance() {
            return pathPreferance;
        }

        public String getEducationLevelPreferance() {
            return educationLevelPreferance;
        }

        public int getPartsMemorized() {
            return partsMemorized;
        }

        /**
         * One of "5-12", "13-19", "20-39", "40-59", "60+".
         */
        public String getAgePreferance() {
            return agePreferance;
        }

        /**
         * myself, myChild or both.
         */
        public String getUseAppFor() {
            return useAppFor;
        }
    }
}
