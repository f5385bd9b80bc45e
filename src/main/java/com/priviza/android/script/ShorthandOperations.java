/*
 * Maps comparison operator text to static comparison methods found by reflection, and provides
 * those methods. MethodOperation invokes them with two arguments, each of which is either a
 * variable value or literal text.
 */
package com.priviza.android.script;

import com.priviza.android.util.CoreMathUtil;

import java.lang.reflect.Method;

public class ShorthandOperations
{
    /**
     * Returns null for operator text not listed here and when reflection fails.
     */
    public static Method getMethod(String op) {
        Method m = null;
        try {
            switch (op) {
                case "!=": {
                    m = ShorthandOperations.class.getMethod("isNotEqual", Object.class, Object.class);
                    break;
                }
                case "=": {
                    m = ShorthandOperations.class.getMethod("isEqual", Object.class, Object.class);
                    break;
                }
                case "<=": {
                    m = ShorthandOperations.class.getMethod("isLessThanOrEqual", Object.class, Object.class);
                    break;
                }
                case ">=": {
                    m = ShorthandOperations.class.getMethod("isGreaterThanOrEqual", Object.class, Object.class);
                    break;
                }
                case ">": {
                    m = ShorthandOperations.class.getMethod("isGreaterThan", Object.class, Object.class);
                    break;
                }
                case "<": {
                    m = ShorthandOperations.class.getMethod("isLessThan", Object.class, Object.class);
                    break;
                }
            }
        }
        catch (Throwable t) {
            m = null;
        }
        return m;
    }

    public static boolean isNotEqual(Object optionOne, Object optionTwo) {
        return !optionOne.equals(optionTwo);
    }

    /**
     * Compares with equals, so literal text from an expression matches only a String value with
     * the same characters; the string "1" does not equal the Integer 1.
     */
    public static boolean isEqual(Object optionOne, Object optionTwo) {
        return optionOne.equals(optionTwo);
    }

    /**
     * Both sides are converted to text and then to double with CoreMathUtil.asDouble, so "10" >
     * "9" holds numerically even though it fails in text order.
     */
    public static boolean isGreaterThan(Object optionOne, Object optionTwo) {
        return CoreMathUtil.asDouble(String.valueOf(optionOne)) > CoreMathUtil.asDouble(String.valueOf(optionTwo));
    }

    public static boolean isLessThan(Object optionOne, Object optionTwo) {
        return CoreMathUtil.asDouble(String.valueOf(optionOne)) < CoreMathUtil.asDouble(String.valueOf(optionTwo));
    }

    /**
     * Equal objects succeed through equals before any numeric conversion; otherwise the strict
     * numeric test decides.
     */
    public static boolean isGreaterThanOrEqual(Object optionOne, Object optionTwo) {
        return optionOne.equals(optionTwo) || isGreaterThan(optionOne, optionTwo);
    }

    public static boolean isLessThanOrEqual(Object optionOne, Object optionTwo) {
        return optionOne.equals(optionTwo) || isLessThan(optionOne, optionTwo);
    }
}
