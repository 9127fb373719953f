/*
 * Serializable bean for a package offered for sale, with minutes, price, duration, discount and
 * VAT fields and a selection flag. getMoneyAmount and setMoneyAmount read and write the price
 * field. The numeric accessors pass values through without any rounding or conversion.
 */
package com.fenravo.fenravo.Model;

import java.io.Serializable;

public class PackageModel implements Serializable {
    public boolean isUnlimited() {
        return isUnlimited;
    }

    public void setUnlimited(boolean unlimited) {
        isUnlimited = unlimited;
    }

    private boolean isUnlimited;

    public int getDurationMonths() {
        return durationMonths;
    }

    public void setDurationMonths(int durationMonths) {
        this.durationMonths = durationMonths;
    }

    private int durationMonths;

    public double getDiscountPercent() {
        return discountPercent;
    }

    /**
     * The setter takes an int, but the field is a double, so a whole-number percent always reads
     * back as a double such as 10.0.
     */
    public void setDiscountPercent(int discountPercent) {
        this.discountPercent = discountPercent;
    }

    private double discountPercent;

    public int getBalanceMinutes() {
        return balanceMinutes;
    }

    /**
     * Minutes are whole numbers here, unlike the float minutes in CurrentPackages.
     */
    public void setBalanceMinutes(int number_of_minutes) {
        this.balanceMinutes = number_of_minutes;
    }

    private int balanceMinutes;

    public double getMoneyAmount() {
        return price;
    }

    public void setMoneyAmount(double price) {
        this.price = price;
    }

    private double price;
    private String name;
    /**
     * It starts as false, so a new instance reads as unselected. Because the type is a boxed
     * Boolean, setSelected(null) makes isSelected() return null.
     */
    private Boolean isSelected = false;
    private String id;

    public double getSubPrice() {
        return subPrice;
    }

    public void setSubPrice(double subPrice) {
        this.subPrice = subPrice;
    }

    private double subPrice;

    public double getVatPercentage() {
        return vatPercentage;
    }

    public void setVatPercentage(double vatPercentage) {
        this.vatPercentage = vatPercentage;
    }

    private double vatPercentage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean isSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
