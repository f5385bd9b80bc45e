/*
 * Provides static text predicates and transforms that expressions call by name through reflection,
 * with arguments taken from literal text or variable values. They cover prefixes, URI path
 * segments, emptiness, numeric comparison, date expiry checks, truthiness and upper-casing.
 */
package com.priviza.android.script;

import android.net.Uri;
import android.text.TextUtils;

import com.priviza.android.logging.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringFunctions
{
    /**
     * String.valueOf turns a null instance into "null" before the prefix test.
     */
    public static boolean hasPrefix(Object instance, String prefix) {
        return String.valueOf(instance).startsWith(prefix);
    }

    /**
     * Returns the last path segment, for example "42" for the path "items/42"; if parsing throws,
     * the input is returned unchanged.
     */
    public static String lastSegmentOf(String input) {
        String result = input;
        try {
            Uri uri = Uri.parse(input);
            result = uri.getLastPathSegment();
        }
        catch (Throwable t) {
            Logger.getGlobal().log("Error executing lastSegmentOf(...)", t);
        }
        return result;
    }

    public static boolean isNotEmpty(String input) {
        return (input != null) && !input.isEmpty();
    }

    public static boolean isEmpty(String input) {
        return (input == null) || input.isEmpty();
    }

    /**
     * Both texts must parse as doubles; other text throws NumberFormatException, which a calling
     * MethodOperation prints and turns into a null result.
     */
    public static boolean isGreaterThan(String input, String number) {
        return Double.parseDouble(input) > Double.parseDouble(number);
    }

    public static boolean isLessThan(String input, String number) {
        return Double.parseDouble(input) < Double.parseDouble(number);
    }

    /**
     * format is a SimpleDateFormat pattern applied in the default locale; text that fails to parse
     * gives false.
     */
    public static boolean hasDatePass(String date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        Calendar expireDate = Calendar.getInstance();
        boolean hasDatePassed = false;
        try {
            expireDate.setTime(dateFormat.parse(date));
            hasDatePassed = expireDate.getTime().before(new Date());
        }
        catch (ParseException e) {
        }
        return hasDatePassed;
    }

    /**
     * date is a count of units and format is the multiplier to milliseconds: "60" with "1000"
     * means 60000 ms after the epoch. A null or empty date gives false.
     */
    public static boolean hasDatePassInMillis(String date, String format) {
        boolean hasDatePassed = false;
        if (!TextUtils.isEmpty(date)) {
            Calendar expireDate = Calendar.getInstance();
            expireDate.setTimeInMillis(Long.parseLong(date) * Integer.parseInt(format));
            hasDatePassed = expireDate.getTime().before(new Date());
        }
        return hasDatePassed;
    }

    /**
     * Uses the same conversion as hasDatePassInMillis but is true only for an instant after now;
     * empty input gives false here too, so the two are not negations of each other.
     */
    public static boolean hasNotDatePassInMillis(String date, String format) {
        boolean hasDatePassed = false;
        if (!TextUtils.isEmpty(date)) {
            Calendar expireDate = Calendar.getInstance();
            expireDate.setTimeInMillis(Long.parseLong(date) * Integer.parseInt(format));
            hasDatePassed = expireDate.getTime().after(new Date());
        }
        return hasDatePassed;
    }

    public static boolean isEqualTo(String str1, String str2) {
        return str1.equals(str2);
    }

    /**
     * Digit-only text is true when its integer value is above zero ("0" is false, "3" is true);
     * any other text is true only when it is exactly "true", and null or empty text gives false.
     */
    public static boolean isTrue(String str) {
        return (!TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str)) ? (Integer.parseInt(str) > 0) : ("true".equals(str));
    }

    /**
     * Upper-cases using the rules of the default locale.
     */
    public static String allCaps(String str) {
        return str.toUpperCase();
    }
}
