/*
 * Sends a Firebase Analytics event tagged with the stored user's gender and a derived user type.
 * Both overloads build a Bundle from the account that AccountPreference holds, set it as
 * Firebase's default parameters and log the event with the same Bundle. The second overload also
 * adds one key/value pair supplied by the caller.
 */
package com.fenravo.fenravo.logger;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenravo.fenravo.Model.User;
import com.fenravo.fenravo.Utils.AccountPreference;

public class Logger {


    public static void logEvent(Context context, @NonNull String eventValue) {
        // Return if context is null
        if (context == null) return;

        // Calls getUser to load the user when the static field is empty, then checks the field
        // again before reading it.
        if (AccountPreference.currentLoggedUser == null){
            AccountPreference.getUser();
       }

        Bundle bundle = new Bundle();


        if (AccountPreference.currentLoggedUser != null) {
            bundle.putString("Gender", AccountPreference.currentLoggedUser.getGender());
            // UserType: a user with a parent is "Dependent", otherwise a dependent manager is
            // "DependentManager", and anyone else is "Student".
            bundle.putString("UserType", AccountPreference.currentLoggedUser.getParent() != null ? "Dependent" : (AccountPreference.currentLoggedUser.isDependentManager() ? "DependentManager" : "Student"));

        }

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // Defaults also attach to later events, until the next call replaces them.
        firebaseAnalytics.setDefaultEventParameters(bundle);
        firebaseAnalytics.logEvent(eventValue, bundle);

    }

    public static void logEvent(Context context, @NonNull String eventValue, @NonNull String key, String value) {
        // Return if context is null
        if (context == null) return;

        // Reads the user through getUser on every call instead of using the static field.
        User user = AccountPreference.getUser();

        Bundle bundle = new Bundle();
        if (user != null) {
            bundle.putString("Gender", user.getGender());
            bundle.putString("UserType", user.getParent() != null ? "Dependent" : (user.isDependentManager() ? "DependentManager" : "Student"));
        }
        // Written last, so a key of "Gender" or "UserType" replaces the user value.
        bundle.putString(key, value);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setDefaultEventParameters(bundle);
        firebaseAnalytics.logEvent(eventValue, bundle);
    }


}
