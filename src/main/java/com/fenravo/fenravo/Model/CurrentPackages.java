/*
 * Holds one purchased minute package as a serializable bean, with a few getters that derive
 * display values instead of returning the raw field. Minute and money values are stored as float,
 * and some getters round them to two decimals half-even. getRemmainningMinutes and
 * getRemmainningMinutesformate both take the balanceMinutes field minus consumedMinutes. Some
 * accessor pairs share one field: getCreatedAt and getPurchasedAt both use purchasedAt,
 * getMoneyAmount and getPaidAmount both use paidAmount, and getBalanceMinutes and
 * getPackageMinutes both use packageMinutes.
 */
package com.fenravo.fenravo.Model;

import com.fenravo.common.utils.Utils;

import java.io.Serializable;
import java.math.BigDecimal;

import timber.log.Timber;

public class CurrentPackages implements Serializable {
    /**
     * The stored double is cut to an int rather than rounded, so 12.9 comes back as 12.
     */
    public int getDiscountPercent() {
        return (int)discountPercent;
    }

    public void setDiscountPercent(double discountPercent) {
        this.discountPercent = discountPercent;
    }

    private double discountPercent;

    public boolean isUnlimited() {
        return isUnlimited;
    }

    public void setUnlimited(boolean unlimited) {
        isUnlimited = unlimited;
    }

    private boolean isUnlimited;

    public boolean isShowToggel() {
        return showToggel;
    }

    public void setShowToggel(boolean showToggel) {
        this.showToggel = showToggel;
    }

    private boolean showToggel;
    public boolean isRenewable() {
        return isRenewable;
    }

    public void setRenewable(boolean renewable) {
        isRenewable = renewable;
    }
    private boolean isRenewable;

    public boolean isFreezed() {
        return isFreezed;
    }

    public void setFreezed(boolean freezed) {
        isFreezed = freezed;
    }

    private boolean isFreezed;


    public CurrentPackages() {
    }

    /**
     * This reads the same purchasedAt field as getPurchasedAt, so setCreatedAt and setPurchasedAt
     * overwrite each other.
     */
    public String getCreatedAt() {
        return purchasedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.purchasedAt = createdAt;
    }

    private String id;
    private String packageName;
    private String packageId;
    private float consumedMinutes;
    private float balanceMinutes;
    private String status;
    private String purchasedAt;

    private float paidAmount;
    private float packageMinutes;
    private String paymentId;
    private double packagePrice;
    private String promoCode;
    private double promoDiscountPercent;

    private String type;

    private String expiredAt;


    private String currency;

    /**
     * A null currency reads as "SAR", so callers never get null here even if it was never set.
     */
    public String getCurrency() {
        return currency == null ? "SAR" : currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getSubPrice() {
        return subPrice;
    }

    public void setSubPrice(double subPrice) {
        this.subPrice = subPrice;
    }

    private double subPrice;
    private int durationMonths;

    public double getVatPercentage() {
        return vatPercentage;
    }

    public void setVatPercentage(double vatPercentage) {
        this.vatPercentage = vatPercentage;
    }

    private double vatPercentage;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * BigDecimal is built from the exact binary value of the float, so a stored 3.456f is rounded
     * to two places half-even and gives 3.46.
     */
    public float getConsumedMinutes() {
        return new BigDecimal(consumedMinutes).setScale(2, BigDecimal.ROUND_HALF_EVEN).floatValue();
    }

    public void setConsumedMinutes(float consumedMinutes) {
        this.consumedMinutes = consumedMinutes;
    }

    // Whole minutes plus the fractional part truncated to two decimals
    public float getRemmainningMinutes() {
        // This uses the balanceMinutes field, which is not the packageMinutes field that
        // get/setBalanceMinutes use. Example: 20 - 7.433 = 12.567 gives a whole part of 12, a
        // fraction of 0.567 and (int)56.7 = 56, so the result is 12.56. A negative remainder
        // truncates toward zero: -1.5 gives -1 and -50/100, so -1.5.
        float remaining = balanceMinutes - consumedMinutes;
        float minutes = (int) remaining;
        float seconds1 = remaining - minutes;
        float seconds;
        try {
            Timber.e("remaining -> seconds1 ->   " + seconds1);
            int parseSecond = (int) (seconds1 * 100);
            seconds = parseSecond / 100f;
            Timber.e("remaining -> seconds2 ->   " + seconds);
        } catch (Exception e) {
            Timber.e("Cant get remainning minutes " + e.getMessage());
            return remaining;
        }
        return minutes + seconds;
    }


    public String getRemmainningMinutesformate() {
        // The unrounded float difference goes straight to Utils.parseMinutesToMMss, so it can
        // differ from the truncated value getRemmainningMinutes gives.
        float remaining = balanceMinutes - consumedMinutes;
        return Utils.parseMinutesToMMss(remaining);
    }

    public String getConsumedFormateMinitues() {
        return Utils.parseMinutesToMMss(consumedMinutes);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    /**
     * Rounds paidAmount, the same field getPaidAmount returns unrounded, so the two getters can
     * disagree, for example 9.999 against 10.0.
     */
    public float getMoneyAmount() {
        return new BigDecimal(paidAmount).setScale(2,BigDecimal.ROUND_HALF_EVEN).floatValue();
    }

    public void setMoneyAmount(float moneyAmount) { this.paidAmount = moneyAmount; }

    /**
     * Reads and rounds packageMinutes, not the balanceMinutes field. setBalanceMinutes also writes
     * packageMinutes, which makes it an alias of setPackageMinutes.
     */
    public float getBalanceMinutes() {
        return new BigDecimal(packageMinutes).setScale(2, BigDecimal.ROUND_HALF_EVEN).floatValue();
    }

    public void setBalanceMinutes(float balanceMinutes) {
        this.packageMinutes = balanceMinutes;
    }


    public int getDurationMonths() {
        return durationMonths;
    }

    public void setDurationMonths(int durationMonths) {
        this.durationMonths = durationMonths;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPurchasedAt() {
        return purchasedAt;
    }

    public void setPurchasedAt(String purchasedAt) {
        this.purchasedAt = purchasedAt;
    }

    public float getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(float paidAmount) {
        this.paidAmount = paidAmount;
    }

    public float getPackageMinutes() {
        return packageMinutes;
    }

    public void setPackageMinutes(float packageMinutes) {
        this.packageMinutes = packageMinutes;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public double getPackagePrice() {
        return packagePrice;
    }

    public void setPackagePrice(double packagePrice) {
        this.packagePrice = packagePrice;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    /**
     * This truncates like getDiscountPercent, so 15.7 gives 15.
     */
    public int getPromoDiscountPercent() {
        return (int)promoDiscountPercent;
    }

    public void setPromoDiscountPercent(double promoDiscountPercent) {
        this.promoDiscountPercent = promoDiscountPercent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExpiredAt() {
        return expiredAt;
    }

    public void setExpiredAt(String expiredAt) {
        this.expiredAt = expiredAt;
    }
}
