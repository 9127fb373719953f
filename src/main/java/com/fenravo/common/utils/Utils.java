package com.fenravo.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenravo.common.R;
import com.fenravo.common.callBacks.ValidationClicked;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import cn.pedant.SweetAlert.SweetAlertDialog;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shared helpers. Dates from the server are UTC ISO strings such as "2024-03-07T10:00:00.000Z";
 * only the part up to the seconds is read.
 */
public class Utils {

    private static final String UTC_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    private static final Pattern ARABIC = Pattern.compile("[\\u0600-\\u06FF\\u0750-\\u077F\\uFB50-\\uFDFF\\uFE70-\\uFEFF]");

    /**
     * The URL each image view is loading now, so a slow answer for an earlier URL (a recycled
     * row) is dropped.
     */
    private static final Map<ImageView, String> avatarRequests = new WeakHashMap<>();

    /**
     * The watcher removeValidation put on each field, so calling it again replaces it.
     */
    private static final Map<EditText, TextWatcher> validationWatchers = new WeakHashMap<>();

    /**
     * Styles a shown dialog's buttons: confirm in the primary colour, cancel in red.
     */
    public static void changeSweetAlertDialogStyle(SweetAlertDialog dialog, Context context) {
        Button confirmButton = dialog.findViewById(R.id.confirm_button);
        Button cancelButton = dialog.findViewById(R.id.cancel_button);
        DialogUtils.setButtonBackground(context, confirmButton, R.color.colorPrimary, R.drawable.custom_primary_bac);
        DialogUtils.setButtonBackground(context, cancelButton, R.color.red_btn_bg_color, R.drawable.custom_red_rounded_background);
    }

    /**
     * Shows the default avatar, then the image at url once it has been downloaded. A null or empty
     * url, or a failed download, leaves the default avatar.
     */
    public static void loadAvatar(Context context, String url, ImageView imageView) {
        imageView.setImageResource(R.drawable.common_avatar_placeholder);
        avatarRequests.put(imageView, url);
        if (url == null || url.isEmpty()) return;
        Single.fromCallable(() -> {
            try (InputStream inputStream = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(inputStream);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    if (url.equals(avatarRequests.get(imageView))) {
                        imageView.setImageBitmap(bitmap);
                    }
                }, throwable -> Log.e("loadAvatar", throwable.toString()));
    }

    /**
     * Shows a picked image file. A null file leaves the view as it is.
     */
    public static void loadStaticImageFile(Context context, File file, ImageView imageView) {
        if (file == null) return;
        avatarRequests.remove(imageView);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Calls validationClicked with 1 on every change of the field's text, so the screen validates
     * again and clears errors that are fixed. Calling it again for the same field replaces the
     * earlier watcher.
     */
    public static void removeValidation(EditText editText, ValidationClicked validationClicked) {
        TextWatcher previous = validationWatchers.get(editText);
        if (previous != null) {
            editText.removeTextChangedListener(previous);
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validationClicked.onValidationClicked(1);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        validationWatchers.put(editText, watcher);
        editText.addTextChangedListener(watcher);
    }

    /**
     * Fractional minutes as "mm:ss", rounded to the second: 7.5 gives "07:30" and 125.25 gives
     * "125:15". A negative amount gets a leading "-".
     */
    public static String parseMinutesToMMss(float minutes) {
        long totalSeconds = Math.round(Math.abs(minutes) * 60);
        return (minutes < 0 && totalSeconds > 0 ? "-" : "")
                + String.format(Locale.ENGLISH, "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * Days from today ("yyyy-MM-dd", local) to the local date of expiredAt: positive before that
     * day, 0 on it, negative after it. 0 when a date cannot be read.
     */
    public static long getDifferentDays(String today, String expiredAt) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            Date start = format.parse(today);
            Date end = format.parse(CalenderUtils.convertedStringDateFromUtcToCurrentWithoutTime(expiredAt));
            // Rounding keeps a day with a daylight saving change a whole day.
            return Math.round((end.getTime() - start.getTime()) / (24 * 60 * 60 * 1000d));
        } catch (Exception e) {
            Log.e("getDifferentDays", e.toString());
        }
        return 0;
    }

    /**
     * The time left until local midnight as "HH:mm".
     */
    public static String RemainTimeOfDay() {
        Calendar now = Calendar.getInstance();
        int minutesLeft = 24 * 60 - (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE));
        return String.format(Locale.ENGLISH, "%02d:%02d", minutesLeft / 60, minutesLeft % 60);
    }

    /**
     * Local date and time of a UTC ISO string, in the app language, e.g. "07/03/2024 01:00 PM".
     * "" when it cannot be read.
     */
    public static String getDateTimeFormat(Context context, String utcDate) {
        Date date = convertFromUTCtoCurrent(utcDate);
        if (date == null) return "";
        return new SimpleDateFormat("dd/MM/yyyy hh:mm a", new Locale(CommonPreferences.getLang(context))).format(date);
    }

    /**
     * Local time of a UTC ISO string, e.g. "01:00 PM". "" when it cannot be read.
     */
    public static String getTimeFormat(String utcDate) {
        Date date = convertFromUTCtoCurrent(utcDate);
        if (date == null) return "";
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date);
    }

    /**
     * The instant of a UTC ISO string, or null when it cannot be read.
     */
    public static Date convertFromUTCtoCurrent(String utcDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(UTC_PATTERN, Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(utcDate);
        } catch (Exception e) {
            Log.e("convertFromUTCtoCurrent", e.toString());
        }
        return null;
    }

    /**
     * Day dayOfMonth of the current month at local time HH:mm, as UTC text. Null when it cannot
     * be read.
     */
    public static String getFormattedDateUTC(String time, String dayOfMonth) {
        try {
            Calendar calendar = Calendar.getInstance();
            return CalenderUtils.getFormattedDateUTC(time, Integer.parseInt(dayOfMonth),
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        } catch (NumberFormatException e) {
            Log.e("getFormattedDateUTC", e.toString());
        }
        return null;
    }

    /**
     * Seconds from now until a UTC ISO time, or -1 when it cannot be read or has passed.
     */
    public static long convertTimeToSeconds(String utcDate) {
        Date date = convertFromUTCtoCurrent(utcDate);
        if (date == null) return -1;
        long seconds = (date.getTime() - System.currentTimeMillis()) / 1000;
        return seconds < 0 ? -1 : seconds;
    }

    /**
     * Opens the system chooser to share text.
     */
    public static void Share(String text, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * True for a web address, false for null or anything else.
     */
    public static boolean isValidate(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * True when text has no Arabic letter.
     */
    public static boolean isStringNotContainsArabic(String text) {
        return !ARABIC.matcher(text).find();
    }

    /**
     * The local date ("yyyy-MM-dd") months after a UTC ISO date. "" when it cannot be read.
     */
    public static String addMonthsToDate(String utcDate, int months) {
        Date date = convertFromUTCtoCurrent(utcDate);
        if (date == null) return "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, months);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime());
    }

    public static double MaxNumber(double... numbers) {
        double max = numbers[0];
        for (double number : numbers) {
            max = Math.max(max, number);
        }
        return max;
    }
}
