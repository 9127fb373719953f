package com.fenravo.fenravo.Utils;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.fenravo.common.Constants;
import com.fenravo.common.utils.DeepLinkConstants;
import com.fenravo.fenravo.view.ContactUs.ContactUsActivity;
import com.fenravo.fenravo.view.WebViewActivity;
import com.fenravo.fenravo.view.info.AboutUsActivity;
import com.fenravo.fenravo.view.packages.BalanceReportActivity;
import com.fenravo.fenravo.view.paymentPackages.PaymentPackagesActivity;
import com.fenravo.fenravo.view.plan.StudentPlansActivity;
import com.fenravo.fenravo.view.settings.SettingActivity;
import com.fenravo.fenravo.view.studentProfile.ProfileActivity;
import com.fenravo.fenravo.view.teacherNotification.NotifyTeacherListActivity;
import com.fenravo.fenravo.view.transferBalance.TransferBalanceActivity;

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
     * The intent to start after signing in. Links to a tab of the home screen, sharing and calling
     * a random teacher are handled by Main2Activity and HomeFragment from the DeepLinkConstants
     * flags, so the given intent is returned for them. For a link to another screen the given
     * intent (home) is started here and that screen is returned, to open on top of it.
     */
    public static Intent getDeepLinkIntent(Context context, Intent intent) {
        DeepLinkConstants.DEEP_LINK_TYPE type = DeepLinkConstants.deepLinkType;
        if (type == null)
            return intent;
        Class<?> screen;
        switch (type) {
            case PACKAGES:
                screen = PaymentPackagesActivity.class;
                break;
            case POLICY:
                screen = WebViewActivity.class;
                break;
            case SETTINGS:
                screen = SettingActivity.class;
                break;
            case TEACHER_NOTIFICATIONS:
                screen = NotifyTeacherListActivity.class;
                break;
            case PROFILE:
                screen = ProfileActivity.class;
                break;
            case CONTACT_US:
                screen = ContactUsActivity.class;
                break;
            case ABOUT_US:
                screen = AboutUsActivity.class;
                break;
            case STUDENT_PACKAGES:
            case MY_BALANCE:
                screen = BalanceReportActivity.class;
                break;
            case BALANCE_TRANSFER:
                screen = TransferBalanceActivity.class;
                break;
            case PLAN:
                screen = StudentPlansActivity.class;
                break;
            default:
                return intent;
        }
        DeepLinkConstants.deepLinkType = null;
        context.startActivity(intent);
        Intent target = new Intent(context, screen);
        if (type == DeepLinkConstants.DEEP_LINK_TYPE.POLICY) {
            target.putExtra("URL", Constants.TERMS_Student);
            target.putExtra("NAME", "");
        }
        return target;
    }
}
