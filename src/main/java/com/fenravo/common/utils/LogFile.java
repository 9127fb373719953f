package com.fenravo.common.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A call's log. Every line goes to logcat; after init it is also appended to the named file in
 * the app's files folder.
 */
public class LogFile {

    private static File file;

    public static void init(Context context, String fileName) {
        file = new File(context.getFilesDir(), fileName);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
        if (file == null) return;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(time + " " + tag + ": " + message + "\n");
        } catch (IOException e) {
            Log.e("LogFile", e.toString());
        }
    }
}
