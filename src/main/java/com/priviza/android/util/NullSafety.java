package com.priviza.android.util;

/**
 * Comparisons that accept null.
 */
public class NullSafety {

    /**
     * True when both are null, or when {@code a} equals {@code b}.
     */
    public static boolean areEqual(Object a, Object b) {
        return (a == b) || (a != null && a.equals(b));
    }
}
