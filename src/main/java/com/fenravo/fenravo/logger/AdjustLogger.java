/*
 * Maps a screen or action name to a short Adjust event token and returns early when no token is
 * found. trackAdjustEvent resolves the token through getAdjustEventToken, a fixed string switch
 * whose default yields an empty string, and returns when that result is null or empty. The class
 * holds no fields, so the two static methods share no state and need no call order.
 */
package com.fenravo.fenravo.logger;

import androidx.annotation.NonNull;

public class AdjustLogger {

    /**
     * Takes the event name exactly as the lookup table spells it. An unknown name yields an empty
     * token and the method returns at the guard below.
     */
    public static void trackAdjustEvent(@NonNull String event) {
        final String adjustToken = getAdjustEventToken(event);
        // getAdjustEventToken returns "" rather than null for unknown names, so the isEmpty test
        // is the one that filters them out. The null test only covers a lookup that might return
        // null.
        if (adjustToken == null || adjustToken.isEmpty()) {
            return;
        }
        // The token is resolved, but no event is sent to Adjust.
    }


    private static String getAdjustEventToken(@NonNull String event) {

        // Each case returns directly, so no key falls through to the next one. Adding an event
        // means adding a case with its own return.
        switch (event) {

            // Authentication entries: the generic login and the forgot-password flow, split by the
            // channel used to recover the account.
            case "login":
                return "py7z7r";

            case "forgotPassword":
                return "ty9zro";

            case "forgotPasswordByEmail":
                return "51nqh5";

            case "forgotPasswordByPhone":
                return "hlt5sk";

            // Registration is tracked per step and per sign-up provider, so one sign-up can
            // produce several of these tokens.
            case "registerFirstStep":
                return "18rh8v";

            case "registerSecondStep":
                return "8gi0et";

            case "completeSocialData":
                return "ubwea9";

            case "chooseRegisterMethod":
                return "omehgr";

            case "emailRegister":
                return "8b1ify";

            case "googleRegister":
                return "be5b2y";

            case "facebookRegister":
                return "bmcn06";

            case "twitterRegister":
                return "qlt1rk";

            case "registerThirdStep":
                return "u50zza";

            case "displayCompleteSocialDataScreen":
                return "hnuehg";

            // Launch and main screens.
            case "intro":
                return "53lhb9";

            case "home":
                return "jturi5";

            // Login entries per provider, parallel to the register entries above.
            case "emailLogin":
                return "j7t4lz";

            case "googleLogin":
                return "437hg4";

            case "facebookLogin":
                return "fofdk2";

            case "twitterLogin":
                return "1fny3p";

            // In teacher browsing keys, the key names the screen the call came from and the
            // medium. For example, "FavoriteTeachers_ShowProfile_CallTeacherByAudio" is an audio
            // call started from a profile opened from the favorites list.
            case "teacherList":
                return "rwoii1";

            case "FavoriteTeachers_ShowProfile_CallTeacherByVideo":
                return "t52gbz";

            case "FavoriteTeachers_ShowProfile_CallTeacherByAudio":
                return "ln7ej4";

            case "TeacherList_ShowProfile_CallTeacherByVideo":
                return "6g5wzt";

            case "TeacherList_ShowProfile_CallTeacherByAudio":
                return "ec0pv1";

            case "searchForTeacher":
                return "hscit6";

            case "filterTeacherList":
                return "7ipbb0";

            case "callRandomTeacher":
                return "9relbn";

            case "showTeacherReviews":
                return "40kjol";

            case "showTeacherSchedule":
                return "2y25f7";

            case "showTeacherExperience":
                return "vzyu82";

            case "reportTeacher":
                return "d1c3ue";

            case "teacherProfile":
                return "la6dlb";

            case "SubscribedTeachers_ShowProfile_CallTeacherByAudio":
                return "o700xb";

            case "SubscribedTeachers_ShowProfile_CallTeacherByVideo":
                return "hxzbcu";

            case "SubscribedTeachers_CallTeacherByAudio":
                return "7sdhni";

            case "SubscribedTeachers_CallTeacherByVideo":
                return "nr2563";

            case "FavoriteTeachers_CallTeacherByVideo":
                return "7n69x2";

            case "FavoriteTeachers_CallTeacherByAudio":
                return "te3hdc";

            case "removeTeacherFromFavorites":
                return "oj7ip8";

            case "addTeacherToFavorites":
                return "szuqla";

            case "TeacherList_CallTeacherByVideo":
                return "yt9jnv";

            case "TeacherList_CallTeacherByAudio":
                return "embdwv";

            // Two separate keys record whether the teacher list was opened from the tab bar or
            // from the main button.
            case "TeacherListScreen_TabBarButton":
                return "2ejdeq";

            case "TeacherListScreen_MainButton":
                return "rhu3f0";

            // Call lifecycle entries, each with a video and an audio variant: joining, connecting,
            // waiting for the teacher, failure and finish.
            case "joiningToTeacherByVideo":
                return "97gr2v";

            case "joiningToTeacherByAudio":
                return "g4jj9n";

            case "connectingToTeacherByVideo":
                return "gmyiiz";

            case "connectingToTeacherByAudio":
                return "emahk0";

            case "waitingForTeacherReponseByVideo":
                return "cwy9a0";

            case "waitingForTeacherReponseByAudio":
                return "tcmyed";

            case "failedToConnectWithTeacherByVideo":
                return "rvl6mc";

            case "failedToConnectWithTeacherByAudio":
                return "csxxej";

            case "finishedVideoCall":
                return "80o2vc";

            case "finishedAudioCall":
                return "fbr9b8";

            case "callTeacherByVideo":
                return "y4fgtv";

            case "callTeacherByAudio":
                return "duy5u0";

            // Playback of recorded sessions and the rating given after a call.
            case "playAudioRecord":
                return "7g3fa5";

            case "playVideoRecord":
                return "nvcbwj";

            case "rateTeacher":
                return "br4m2m";

            // Plan, package and payment entries, including promo codes, balance transfers and
            // history screens.
            case "planList":
                return "q38x63";

            case "planAdded":
                return "2015f4";

            case "repurchasePackage":
                return "gt3e1d";

            case "buyNewPackage":
                return "bnwk7g";

            case "paymentScreen":
                return "5fs868";

            case "usePromoCode":
                return "4payct";

            case "paymentSuccess":
                return "815dci";

            case "oldPackageDetails":
                return "9qs6me";

            case "paymentFailed":
                return "apap8v";

            case "balanceTransfer":
                return "t60fxj";

            case "transferBalanceToFriedns":
                return "1wjdh7";

            case "balanceReportScreen":
                return "keygdl";

            case "packageHistory":
                return "lcb8tu";

            // Session history and plan or path entries.
            case "sessions":
                return "8pmetd";

            case "sessionDetails":
                return "ooyqmn";

            case "removeSession":
                return "474ejj";

            case "paymentInfo":
                return "ma2fqc";

            case "pathDetails":
                return "eancpt";

            case "addPlan1":
                return "66pbfe";

            case "addPlan2":
                return "wms8kp";

            case "deletePlan":
                return "pxv9gj";

            case "deletePath":
                return "ln5ao8";

            // Settings and account entries, ending with logout.
            case "terms":
                return "1s3ny2";

            case "myProfile":
                return "7iuidc";

            case "editMyProfile":
                return "i2e55x";

            case "changeLanguage":
                return "hglh0a";

            case "help":
                return "lcqiqr";

            case "aboutApp":
                return "3b5ozi";

            case "contactUs":
                return "7glhfq";

            case "shareApp":
                return "j7vomk";

            case "logout":
                return "gvha0l";

            // Notification and report screen entries.
            case "notifications":
                return "dnt4gx";

            case "removeNotification":
                return "8nj1a9";

            case "showReportScreen":
                return "yozv7z";

            // Dependent management entries, covering profile edits and balance moves in both
            // directions between a manager and a dependent.
            case "manageDependents":
                return "6btdhs";

            case "editDependent":
                return "w4hked";

            case "removeDependent":
                return "oazayk";

            case "addDependent":
                return "nbbd8o";

            case "getBalanceFromDependent":
                return "gaiqz1";

            case "addBalanceToDependent":
                return "5r6bu5";

            case "dependentProfile":
                return "8wimn2";

            // Any name not listed, including one with different casing, maps to an empty string
            // rather than null.
            default:
                return "";
        }

    }

}
