// Stand-in for the PayTabs payment SDK: no payment is possible, only the calls this app makes.
package com.payment.paymentsdk.integrationmodels;

/** The stand-in SDK never pays, so the details are not kept. */
public class PaymentSdkBillingDetails {

    public PaymentSdkBillingDetails(String city, String countryCode, String email, String name, String phone,
                                String state, String addressLine, String zip) {
    }

    public void setCity(String city) {
    }

    public void setCountryCode(String countryCode) {
    }

    public void setEmail(String email) {
    }

    public void setName(String name) {
    }

    public void setPhone(String phone) {
    }
}
