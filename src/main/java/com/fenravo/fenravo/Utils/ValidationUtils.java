/*
 * Checks for form input; each method returns false on null rather than throwing.
 */
package com.fenravo.fenravo.Utils;

import android.util.Patterns;

import java.util.regex.Pattern;

public class ValidationUtils {

    /**
     * Example: "a.b" matches, "ab" is too short, and "ab-c" fails on the hyphen.
     */
    private static final Pattern USERNAME = Pattern.compile("^[A-Za-z0-9._]{3,}$");

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNotEmpty(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /**
     * At least 8 characters after trimming.
     */
    public static boolean ValidPassword(String password) {
        return password != null && password.trim().length() >= 8;
    }

    public static boolean MatchText(String text, String confirmText) {
        // Only a null first argument is caught here; a null confirmText makes equals return false,
        // and the comparison is case-sensitive with no trimming.
        return text != null && text.equals(confirmText);
    }

    /**
     * Latin letters, digits, dots and underscores, at least 3.
     */
    public static boolean validusername(String username) {
        return username != null && USERNAME.matcher(username).matches();
    }
}
