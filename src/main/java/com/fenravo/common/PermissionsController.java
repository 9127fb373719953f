/*
 * Checks runtime permissions and asks the system for any that are missing, either for a fixed set
 * of four or for a single one. A false return means a request dialog was launched. The user's
 * answer arrives later in the activity's onRequestPermissionsResult, where callers must check
 * again. Both methods cast the context to Activity and use request code 1.
 */
package com.fenravo.common;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;

/**
 * Permission Controller is responsible for checking and requesting permissions.
 */

public class PermissionsController {
    private static final String[] allPermissionsList = {"android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE"};
    /**
     * This static list is shared across calls; only isAllPermissionsGranted writes it.
     */
    private static ArrayList<String> missedPermissionsList = new ArrayList<>();


    /**
     * request all permission and check
     */
    public static Boolean isAllPermissionsGranted(Context context) {
        // Resetting the list keeps names found by an earlier call from being requested again.
        missedPermissionsList = new ArrayList<>();
        for (int i = 0; i < allPermissionsList.length; i++) {
            if (PermissionChecker.checkSelfPermission(context, allPermissionsList[i]) != PermissionChecker.PERMISSION_GRANTED) {
                missedPermissionsList.add(allPermissionsList[i]);
            }
        }

        if (missedPermissionsList.size() != 0) {

            // A non-Activity context throws ClassCastException here. Request code 1 is also used
            // by isPermissionGranted, so the result handler cannot tell the two requests apart by
            // code.
            ActivityCompat.requestPermissions((Activity) context, missedPermissionsList.toArray(new String[missedPermissionsList.size()]), 1);

            return false;
        } else {
            return true;
        }
    }


    /**
     * request permission to one permission and check
     */
    public static Boolean isPermissionGranted (Context context ,String permission) {

        // A permission that is already granted returns true without showing any dialog.
        if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions((Activity)context , new String[]{permission}, 1);
            return false;
        }
        return true;

    }

}
