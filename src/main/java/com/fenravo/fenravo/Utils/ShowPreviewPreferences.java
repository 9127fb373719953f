/*
 * Stores one boolean per tour under its own key. Each getter reads false until the matching setter
 * writes true, and nothing here writes false back.
 */
package com.fenravo.fenravo.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenravo.fenravo.StudentApp;

/**
 * Whether each onboarding tour was shown. Kept in its own preferences file, so a tour is shown
 * once per installation.
 */
public class ShowPreviewPreferences {

    private static final String previewPref = "showPreviewPref";
    private static final String homePreviewKey = "homePreview";
    private static final String dependentPreviewKey = "dependentPreview";
    private static final String transferFirstStepKey = "transferFirstStep";

    /**
     * Uses the application instance rather than a caller's context, so these methods take no
     * arguments and work from any screen once the app object exists.
     */
    private static SharedPreferences getPreferences() {
        return StudentApp.getInstance().getSharedPreferences(previewPref, Context.MODE_PRIVATE);
    }

    public static boolean isHomePreviewDisplayed() {
        return getPreferences().getBoolean(homePreviewKey, false);
    }

    public static void setHomePreviewDisplayed() {
        // apply saves in the background, but the value is readable at once, so a check right after
        // this call already sees true.
        getPreferences().edit().putBoolean(homePreviewKey, true).apply();
    }

    public static boolean isDependentPreviewDisplayed() {
        return getPreferences().getBoolean(dependentPreviewKey, false);
    }

    public static void setDependentPreviewDisplayed() {
        getPreferences().edit().putBoolean(dependentPreviewKey, true).apply();
    }

    public static boolean isTransferFirstStepDisplayed() {
        return getPreferences().getBoolean(transferFirstStepKey, false);
    }

    public static void setTransferFirstStepDisplayed() {
        getPreferences().edit().putBoolean(transferFirstStepKey, true).apply();
    }
}
