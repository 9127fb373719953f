package com.fenravo.fenravo.Model;

/**
 * A student who learned with a donation. country is an ISO country name code.
 */
public class beneficiaries {

    private String fullName;
    private String country;

    public String getFullName() {
        return fullName;
    }

    public String getCountry() {
        return country;
    }
}
