package com.fenravo.fenravo.Model;

import java.io.Serializable;
import java.util.List;

/**
 * The countries and languages teachers can be filtered by. Both lists use Countries entries,
 * which go by intent to the list dialog, so they are Serializable.
 */
public class FilterCountryLanguageResponseModel {

    private int statusCode;
    private String message;
    private List<Countries> countries;
    private List<Countries> languages;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public List<Countries> getCountries() {
        return countries;
    }

    public List<Countries> getLanguages() {
        return languages;
    }

    public static class Countries implements Serializable {
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }
    }
}
