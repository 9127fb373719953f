/*
 * String keys that name the side-menu entries, such as "logout" and "contact_us"; each key is a
 * fixed lowercase string.
 */
package com.fenravo.common.utils;

public class SlideMenuConstants  {
    public static final String LOGOUT_MENU_ITEM = "logout";
    public static final String SETTINGS_MENU_ITEM = "settings";
    public static final String RESERVATION_MENU_ITEM = "reservations";
    public static final String CHANGE_PROGRAM_MENU_ITEM = "change program";
    public static final String BALANCE_MENU_ITEM = "balance";
    public static final String TRANSFER_MENU_ITEM = "transfer";
    public static final String CHANGE_LANG_MENU_ITEM = "change lang";
    /**
     * PLAN_MENU_ITEM and EDUCATION_LEVEL_MENU_ITEM hold the same string, "education level", so the
     * two cannot be told apart by value.
     */
    public static final String PLAN_MENU_ITEM = "education level";
    public static final String INVITATIONS_MENU_ITEM = "invitations";
    public static final String ABOUT_US_MENU_ITEM = "about us";
    public static final String QURAN_MENU_ITEM = "quran";
    public static final String TERMS_AND_CONDITIONS_MENU_ITEM = "terms and conditions";
    public static final String ABOUT_FENRAVO_MENU_ITEM = "about fenravo";
    public static final String EDUCATION_LEVEL_MENU_ITEM = "education level";
    public static final String TEACHER_NOTIFICATION_MENU_ITEM = "teacher notification";
    /**
     * This key uses an underscore, while the other multi-word keys use spaces.
     */
    public static final String CONTACT_US_MENU_ITEM = "contact_us";
}
