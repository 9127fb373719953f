package com.fenravo.common;

import java.util.Arrays;
import java.util.List;

/**
 * Server addresses, keys and fixed lookup values. Unrelated to utils.Constants.
 */
public class Constants {

    /**
     * The REST server. Read once from the system property "fenravo.baseUrl"; it must end in "/"
     * because the endpoint paths have no leading slash.
     */
    public static final String BaseURL = System.getProperty("fenravo.baseUrl", "http://127.0.0.1:8080/");

    /**
     * The socket.io server, read once from the system property "fenravo.socketUrl".
     */
    public static final String SOCKET_URL = System.getProperty("fenravo.socketUrl", "http://127.0.0.1:8080");

    /**
     * Sent as the x-api-key header.
     */
    public static final String apikey = "YOUR_API_KEY";

    public static final String TERMS_Student = BaseURL + "terms-student";

    /**
     * Donation page prefixes. The caller appends the query string.
     */
    public static final String donationUrlAr = BaseURL + "donation/ar?";
    public static final String donationUrlEn = BaseURL + "donation/en?";

    public static final String CHANNEL_ID = "general_notifications";

    /**
     * Preferences key of the list of call ids that have a log file.
     */
    public static final String CALL_IDS = "CALL_IDS";

    /**
     * Invitation taken from a dynamic link and sent with the sign-up. Null when there is none.
     */
    public static String invitationCode;
    public static String invitingID;

    /**
     * A teacher's connection status as the server sends it.
     */
    public static final String ONLINE = "online";
    public static final String OFFLINE = "offline";
    public static final String BUSY = "busy";

    /**
     * Weekday names in week order. The English names are the upper-case English weekday names,
     * which CalenderUtils looks up; the Arabic list is parallel.
     */
    public static final List<String> ENGLISH_DAYS = Arrays.asList("SUNDAY", "MONDAY", "TUESDAY",
            "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY");
    public static final List<String> ARABIC_DAYS = Arrays.asList("الأحد", "الاثنين", "الثلاثاء",
            "الأربعاء", "الخميس", "الجمعة", "السبت");

    /**
     * Month names indexed like Calendar.MONTH: January is 0.
     */
    public static final List<String> ENGLISH_MONTH = Arrays.asList("January", "February", "March",
            "April", "May", "June", "July", "August", "September", "October", "November", "December");
    public static final List<String> ARABIC_MONTH = Arrays.asList("يناير", "فبراير", "مارس",
            "أبريل", "مايو", "يونيو", "يوليو", "أغسطس", "سبتمبر", "أكتوبر", "نوفمبر", "ديسمبر");
}
