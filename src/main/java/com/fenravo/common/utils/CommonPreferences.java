/*
 * Stores the language code in a private preferences file and keeps a static copy. getLang reads
 * the file only while that copy is null, defaulting to "ar", and setLang writes both the file and
 * the copy.
 */
package com.fenravo.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CommonPreferences {
    public static String langPref = "langPref";
    public static String langPrefKey = "lang";
    protected static String lang;
    public static void setLang(Context context,String lang){
        SharedPreferences.Editor editor=context.getSharedPreferences(langPref,Context.MODE_PRIVATE).edit();
        editor.putString(langPrefKey,lang);
        editor.apply();
        CommonPreferences.lang=lang;
    }
    public static String getLang(Context context){
        if(lang == null){
            lang=context.getSharedPreferences(langPref,Context.MODE_PRIVATE).getString(langPrefKey,"ar");
        }
        return lang;
    }
}
