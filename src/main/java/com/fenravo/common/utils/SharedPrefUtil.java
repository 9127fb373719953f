package com.fenravo.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * A process-wide singleton over one SharedPreferences file. Every write uses apply(), so it is
 * stored asynchronously.
 */
public class SharedPrefUtil {

    private static Context context;
    private static String preferenceName;

    private static SharedPrefUtil instance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private SharedPrefUtil() {
        // Reads the static fields, so getSharedPref must assign them before it constructs the
        // instance.
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.apply();
    }

    /**
     * The file is bound on the first call, named after that context's package. Later calls only
     * replace the stored context and do not reopen the file.
     */
    public static SharedPrefUtil getSharedPref(Context ct) {
        context = ct;
        preferenceName = context.getPackageName();
        if (instance == null) {
            instance = new SharedPrefUtil();
        }
        return instance;
    }

    public void write(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean read(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public float read(String key, float defValue) {
        return preferences.getFloat(key, defValue);
    }

    public void write(String key, float value) {
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * write a String in shared Preferences
     *
     * @param key   the name of value in shared preferences
     * @param value String value
     */
    public void write(String key, String value) {
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * @param key      String
     * @param defValue DefaultValue
     * @return String value
     */
    public String read(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * write an int in shared Preferences
     *
     * @param key   the name of value in shared preferences
     * @param value int value
     */
    public void write(String key, int value) {
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * @param key      String
     * @param defValue Default Value
     * @return Integer value
     */
    public int read(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /**
     * Each key is applied on its own. Passing no keys does nothing.
     */
    public void remove(String... key) {
        for (String k : key) {
            editor.remove(k);
            editor.apply();
        }
    }

    /**
     * Stored as a JSON array string under key. Use read(String) to get it back.
     */
    public void write(String key, ArrayList<String> values) {
        Gson gson = new Gson();
        editor.putString(key, gson.toJson(values));
        editor.apply();
    }

    /**
     * Returns null when nothing is stored under key.
     */
    public ArrayList<String> read(String key) {
        Gson gson = new Gson();
        String storedJson = preferences.getString(key, null);
        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        return gson.fromJson(storedJson, type);
    }


    public void clear() {
        editor.clear().apply();
    }
}
