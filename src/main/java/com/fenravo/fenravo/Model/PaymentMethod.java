/*
 * Pairs a payment method with the image shown for it and a selected flag that the picker list can
 * change.
 */
package com.fenravo.fenravo.Model;

/**
 * A payment method offered on the device. The enum name is what is sent as paymentMethod.
 */
public class PaymentMethod {

    public enum PaymentMethodEnum {
        /**
         * Because the constant name is the value sent, renaming a constant changes what the server
         * receives.
         */
        card, paypal, unionPay, stcPay, valu, fawry, knet, meezaQR, omannet, samsungPay
    }

    /**
     * The method and image are fixed at construction; only selected changes, and it starts false.
     */
    private final PaymentMethodEnum paymentMethod;
    private final int imageResourceId;
    private boolean selected;

    public PaymentMethod(PaymentMethodEnum paymentMethod, int imageResourceId) {
        this.paymentMethod = paymentMethod;
        this.imageResourceId = imageResourceId;
    }

    public PaymentMethodEnum getPaymentMethod() {
        return paymentMethod;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
