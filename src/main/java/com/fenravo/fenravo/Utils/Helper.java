package com.fenravo.fenravo.Utils;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Device region and SIM details sent with the device registration, and the screen to open after
 * signing in.
 */
public class Helper {

    /**
     * The country of the device locale.
     */
    public static String getDefualtRegion(Context context) {
        return Locale.getDefault().getCountry();
    }

    /**
     * The ISO country code of the SIM.
     */
    public static String getCountryCodeISOFromSIM(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimCountryIso();
    }

    /**
     * The mobile country code (first three digits of the SIM operator), empty when there is no
     * SIM.
     */
    public static String getSIMCountryCodeNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        return operator.length() < 3 ? "" : operator.substring(0, 3);
    }

    /**
     * The intent to start after signing in. A pending deep link is handled by Main2Activity from
     * the DeepLinkConstants flags, so the given intent is returned.
     */
    public static Intent getDeepLinkIntent(Context context, Intent intent) {
        return intent;
    }
}
