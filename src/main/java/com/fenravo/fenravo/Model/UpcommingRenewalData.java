/*
 * Plain holder for the upcoming renewal details: two dates kept as unparsed strings, the renewal
 * type, the donated hours and amount, and a payment transaction id. Unlike the other models in
 * this package, it does not implement Serializable, so it cannot go through Java serialization as
 * those can.
 */
package com.fenravo.fenravo.Model;

public class UpcommingRenewalData {
    private String date;
    private String nextRenewalDate;
    private String renewalType;
    /**
     * The donation values are boxed Doubles that stay null until they are set, so unboxing them
     * without a check throws.
     */
    private Double donatedHours;
    private Double donationAmount;
    private String paymentTransactionId;

    public String getPaymentTransactionId() {
        return paymentTransactionId;
    }

    public void setPaymentTransactionId(String paymentTransactionId) {
        this.paymentTransactionId = paymentTransactionId;
    }

    public Double getDonationAmount() {
        return donationAmount;
    }

    public void setDonationAmount(Double donationAmount) {
        this.donationAmount = donationAmount;
    }

    public Double getDonatedHours() {
        return donatedHours;
    }

    public void setDonatedHours(Double donatedHours) {
        this.donatedHours = donatedHours;
    }

    public String getRenewalType() {
        return renewalType;
    }

    public void setRenewalType(String renewalType) {
        this.renewalType = renewalType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNextRenewalDate() {
        return nextRenewalDate;
    }

    public void setNextRenewalDate(String nextRenewalDate) {
        this.nextRenewalDate = nextRenewalDate;
    }

}
