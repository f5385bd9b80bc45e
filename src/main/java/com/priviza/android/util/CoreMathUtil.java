package com.priviza.android.util;

/**
 * Number conversions that do not throw.
 */
public class CoreMathUtil {

    /**
     * The number the text stands for, or NaN when it is null or not a number.
     */
    public static double asDouble(String value) {
        double number = Double.NaN;
        if (value != null) {
            try {
                number = Double.parseDouble(value.trim());
            } catch (NumberFormatException ignored) {
                // Not a number: NaN.
            }
        }
        return number;
    }
}
