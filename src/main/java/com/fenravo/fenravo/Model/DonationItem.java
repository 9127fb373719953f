/*
 * Holds one donation read from the server: the amount paid, its beneficiaries, the benefit share
 * and its state.
 */
package com.fenravo.fenravo.Model;

import java.util.List;

/**
 * One donation. status is new, current or consumed; createdAt is an ISO date-time.
 */
public class DonationItem {

    private String id;
    private String createdAt;
    private double paidAmount;
    private List<beneficiaries> beneficiaries;
    /**
     * This field is boxed, so it stays null when the reply leaves it out, while the primitive
     * paidAmount would fall back to 0.0.
     */
    private Double benefitPercentage;
    private String status;

    public String getId() {
        return id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public double getPaidAmount() {
        return paidAmount;
    }

    public List<beneficiaries> getBeneficiaries() {
        return beneficiaries;
    }

    public Double getBenefitPercentage() {
        return benefitPercentage;
    }

    public String getStatus() {
        return status;
    }
}
