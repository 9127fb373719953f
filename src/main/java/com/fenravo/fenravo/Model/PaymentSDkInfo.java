/*
 * Holds four strings from a checkout reply (profile id, server key, client key and merchant
 * country code), read through getters.
 */
package com.fenravo.fenravo.Model;

/**
 * The payment SDK settings the server sends with a checkout.
 */
public class PaymentSDkInfo {

    private String profileId;
    private String serverKey;
    private String clientKey;
    private String merchantCountryCode;

    public String getProfileId() {
        return profileId;
    }

    public String getServerKey() {
        return serverKey;
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getMerchantCountryCode() {
        return merchantCountryCode;
    }
}
