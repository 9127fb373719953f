/*
 * Wraps the overall donation figures in a nested Statistics object, alongside the reply's status
 * code and message.
 */
package com.fenravo.fenravo.Model;

public class DonationStatisticsResponseModel {

    private int statusCode;
    private String message;
    private Statistics data;

    public int getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }

    public Statistics getData() {
        return data;
    }

    /**
     * totalLearnedLetters is text and may carry a decimal part.
     */
    public static class Statistics {
        /**
         * Read as a double, unlike the beneficiary and country counts, which are whole ints.
         */
        private double totalDonations;
        private int totalBeneficiaries;
        /**
         * Kept as text, so any number formatting is left to whatever displays it.
         */
        private String totalLearnedLetters;
        private int totalCountries;

        public double getTotalDonations() {
            return totalDonations;
        }

        public int getTotalBeneficiaries() {
            return totalBeneficiaries;
        }

        public String getTotalLearnedLetters() {
            return totalLearnedLetters;
        }

        public int getTotalCountries() {
            return totalCountries;
        }
    }
}
