/*
 * Routes and leaves. It records the link type in static DeepLinkConstants fields before choosing
 * the next screen, so the flags are already set when that screen starts. It then picks one screen
 * from stored state in a fixed order: saved account, then the language flag, then login. It
 * finishes itself in every branch.
 */
package com.fenravo.fenravo.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenravo.common.utils.DeepLinkConstants;
import com.fenravo.common.utils.SharedPrefUtil;
import com.fenravo.fenravo.Utils.AccountPreference;
import com.fenravo.fenravo.Utils.Helper;
import com.fenravo.fenravo.view.authentication.LoginActivity;
import com.fenravo.fenravo.view.settings.ChooseLanguageActivity;

/**
 * The launcher. It keeps the "type" of an incoming link in DeepLinkConstants, then opens the
 * home screen for a stored account, the language picker on a first run, or login, and finishes.
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Restarts the app from here in a new task, so it can be called with the application context.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, SplashActivity.class);
        // CLEAR_TASK works only together with NEW_TASK; it finishes every activity of the existing
        // task, so the app restarts with this screen alone on the back stack.
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every launch, so the flags are set even when the next screen is login or the
        // language picker.
        readDeepLink(getIntent().getData());

        // A stored user is checked first, so a signed-in user never reaches the language picker
        // from here.
        if (AccountPreference.getUser() != null) {
            // Main2Activity reads the deep link flags only when its intent has extras.
            Intent intent = new Intent(this, Main2Activity.class);
            intent.putExtra("isNew", false);
            // When this returns null, no screen is started before finish.
            Intent intentDeeplink = Helper.getDeepLinkIntent(this, intent);
            if (intentDeeplink != null)
                startActivity(intentDeeplink);
        } else if (!SharedPrefUtil.getSharedPref(this).read("isSelectLang", false)) {
            // Reached only with no stored user and with isSelectLang false or never written, so a
            // first run defaults to the picker.
            ChooseLanguageActivity.start(this);
        } else {
            // No stored user and a language already chosen: login comes next.
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Called in every branch, so back from the next screen does not return here.
        finish();
    }

    /**
     * Sets the flag and the deepLinkType of the link's "type" query parameter. A link without a
     * known type changes nothing.
     */
    private void readDeepLink(Uri link) {
        // Non-hierarchical URIs have no query part, and getQueryParameter throws
        // UnsupportedOperationException on them, so they are skipped here.
        if (link == null || !link.isHierarchical())
            return;
        String type = link.getQueryParameter("type");
        if (type == null)
            return;
        // Every case sets deepLinkType; six of them also raise a boolean flag. Example: a sessions
        // link sets OPEN_SESSIONS and SESSIONS. A type that matches no case leaves both fields
        // untouched.
        switch (type) {
            case DeepLinkConstants.shareApp:
                DeepLinkConstants.SHARE_APP = true;
                DeepLinkConstants.deepLinkType = DeepLinkConstants.DEEP_LINK_TYPE.SHARE_APP;
                break;
            case DeepLinkConstants.packagesPage:
                DeepLinkConstants.deepLinkType = DeepLinkConstants.DEEP_LINK_TYPE.PACKAGES;
                break;
            case DeepLinkConstants.dependentPage:
                DeepLinkConstants.OPEN_DEPENDENT = true;
                DeepLinkConstants.deepLinkType = DeepLinkConstants.DEEP_LINK_TYPE.DEPENDENT;
                break;
            case DeepLinkConstants.teachersListPage:
                DeepLinkConstants.TEACHER_LIST = true;
                DeepLinkConstants.deepLinkType = DeepLinkConstants.DEEP_LINK_TYPE.TEACHERS;
                break;
            case DeepLinkConstants.policy:
                DeepLinkConstants.deepLinkType = DeepLinkConstants.DEEP_LINK_TYPE.POLICY;
                break;
            case DeepLinkConstants.sessions:
                DeepLinkConstants.OPEN_SESSIONS = true;
                DeepLinkConstants.deepLinkType = DeepLinkConstants.DEEP_LINK_TYPE.SESSIONS;
                break;
            case DeepLinkConstants.settings:
                DeepLinkConstants.deepLinkType = DeepLinkConstants.DEEP_LINK_TYPE.SETTINGS;
                break;
            case DeepLinkConstants.callTeacher:
                DeepLinkConstants.CALL_RANDOM_TEACHER = true;
                DeepLinkConstants.deepLinkType = DeepLinkConstants.DEEP_LINK_TYPE.CALL_RANDOM_TEACHER;
                break;
            case DeepLinkConstants.favouritesTeachers:
                // The favourites are a tab of the teachers page.
                DeepLinkConstants.TEACHER_LIST = true;
                DeepLinkConstants.deepLinkType = DeepLinkConstants.DEEP_LINK_TYPE.FAVOURITE_TEACHERS;
                break;
            case DeepLinkConstants.profile:
                DeepLinkConstants.deepLinkType = DeepLinkConstants.DEEP_LINK_TYPE.PROFILE;
                break;
            case DeepLinkConstants.teacherNotifications:
                DeepLinkConstants.deepLinkType = DeepLinkConstants.DEEP_LINK_TYPE.TEACHER_NOTIFICATIONS;
                break;
            case DeepLinkConstants.contactUs:
                DeepLinkConstants.deepLinkType = DeepLinkConstants.DEEP_LINK_TYPE.CONTACT_US;
                break;
            case DeepLinkConstants.aboutUs:
                DeepLinkConstants.deepLinkType = DeepLinkConstants.DEEP_LINK_TYPE.ABOUT_US;
                break;
            case DeepLinkConstants.studentPackages:
                DeepLinkConstants.deepLinkType = DeepLinkConstants.DEEP_LINK_TYPE.STUDENT_PACKAGES;
                break;
            case DeepLinkConstants.balanceTransfer:
                DeepLinkConstants.deepLinkType = DeepLinkConstants.DEEP_LINK_TYPE.BALANCE_TRANSFER;
                break;
            case DeepLinkConstants.myBlanace:
                DeepLinkConstants.deepLinkType = DeepLinkConstants.DEEP_LINK_TYPE.MY_BALANCE;
                break;
            case DeepLinkConstants.plan:
                DeepLinkConstants.deepLinkType = DeepLinkConstants.DEEP_LINK_TYPE.PLAN;
                break;
        }
    }
}
