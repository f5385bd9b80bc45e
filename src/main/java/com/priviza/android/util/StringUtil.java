/*
 * Static helpers that format text and check values. The two join methods turn a list into a phrase
 * such as "a, b and c". The properNoun overloads capitalise first letters, and separateCamelCase
 * splits names into words. The remaining methods test whether a value is present, numeric or equal
 * by its text. No state is kept between calls.
 */
package com.priviza.android.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtil
{
    // Lower-cases the text and puts the separator before every capital after the first character.
    public static String separateCamelCase(String text, String separator)
    {
        StringBuilder builder = new StringBuilder();
        char[] arr = text.toCharArray();

        if (arr.length != 0)
            builder.append(Character.toLowerCase(arr[0]));

        for (int i = 1; i < arr.length; i++)
        {
            char ch = arr[i];

            // Only ASCII A to Z adds a separator, and the final toLowerCase lowers everything. For
            // example, "fooBAR" with "_" builds "foo_B_A_R" and returns "foo_b_a_r"; empty text
            // gives "".
            if (ch >= 'A' && ch <= 'Z')
                builder.append(separator);

            builder.append(ch);
        }
        return builder.toString().toLowerCase();
    }

    /**
     * Adds each item plus delim, trims the trailing delim, then for two or more items cuts from
     * the last delim and appends lastDel and the last item. For example, ["a","b","c"], ", ", "
     * and " goes "a, b, c, " to "a, b, c" to "a, b and c". An empty list gives "".
     */
    public static String join(List<String> stringList, String delim, String lastDel)
    {
        StringBuilder sb = new StringBuilder();
        for (String s : stringList)
            sb.append(s).append(delim);
        if (!stringList.isEmpty()) {
            sb.delete(sb.length() - delim.length(), sb.length());

            //replace the delimiter before the last string with lastDel
            if (stringList.size() > 1) {
                sb.delete(sb.lastIndexOf(delim), sb.length());
                sb.append(lastDel).append(stringList.get((stringList.size() - 1)));
            }
        }
        return sb.toString();
    }

    /**
     * Skips null and empty items but checks the original list's size. For example, ["a","","b"]
     * gives "a and b". ["a",""] gives "a": size is 2, but no delim remains, so lastIndexOf returns
     * -1 and nothing is replaced. If every item is skipped, "" is returned.
     */
    public static String joinIfNotEmpty(List<String> stringList, String delim, String lastDel)
    {
        String s = "";
        for (String ss : stringList)
            if (ss != null && !ss.isEmpty())
                s += ss + delim;

        if (!stringList.isEmpty() && s.length() > delim.length()) {
            //the last delimiter would have been added so chop it off
            s = s.substring(0,s.length()-delim.length());

            //if the list has more than one item then you need to chop off the last item
            // and append something else
            if (stringList.size() > 1) {
                int lastIndex = s.lastIndexOf(delim);
                if (lastIndex!=-1) {
                String firstPart = s.substring(0, lastIndex);
                String lastPart = s.substring(lastIndex + delim.length());
                    s = firstPart + lastDel + lastPart;
                }
            }
        }
        return s;
    }

    public static List<String> properNoun(List<String> stringList)
    {
        List<String> returnList = new ArrayList<String>();
        for (String s : stringList)
        {
            // Empty strings are left out of the result, so it can be shorter than the input; a
            // null element throws on isEmpty. For example, ["bob","","x"] gives ["Bob","X"].
            if (!s.isEmpty())
            {
                String sProcessed = s.substring(0, 1).toUpperCase();
                if (s.length()>1)
                {
                    sProcessed += s.substring(1, s.length());
                }
                returnList.add(sProcessed);
            }
        }
        return returnList;
    }

    public static String properNoun(String s)
    {
        String sProcessed = s;
        // Null or empty input is returned as it was.
        if (!TextUtils.isEmpty(s))
        {
            sProcessed = s.substring(0, 1).toUpperCase();
            if (s.length()>1)
            {
                sProcessed += s.substring(1, s.length());
            }
        }
        return sProcessed;
    }

    public static String firstNonEmpty(String... args)
    {
        for (String s : args)
        {
            if (!TextUtils.isEmpty(s))
                return s;
        }
        // Returned when args is empty or every value is null or empty.
        return "";
    }

    public static boolean containsElement(String[] list, String item)
    {
        String[] copy = new String[list.length];
        System.arraycopy(list, 0, copy, 0, list.length);
        // Sort a copy so the caller's array is left untouched.
        Arrays.sort(copy);
        // binarySearch needs sorted input and returns a negative index when the item is absent, so
        // any index of zero or more means it was found.
        return Arrays.binarySearch(copy, item) > -1 ;
    }

    public static boolean isUsable(CharSequence str)
    {
        return str != null && str.length() != 0 && !str.equals("null");
    }

    public static boolean areEqualAsStrings(Object object1, Object object2)
    {
        // The same reference, including two nulls, is equal; otherwise the toString forms are
        // compared, so Integer 5 and "5" count as equal.
        return object1 == object2 || (object1 != null && object2 != null && object1.toString().equals(object2.toString()));
    }

    public static boolean couldBeAnInteger(CharSequence value)
    {
        final int length;

        // check for null or blank string
        return value != null
                && (length = value.length()) > 0
                && TextUtils.isDigitsOnly(
                length == 1 || value.charAt(0) != '-'
                        ? value
                        : value.subSequence(1, length)); // skip hyphen at start, if any
    }

    public static CharSequence coalesceToEmpty(CharSequence value)
    {
        return value == null ? "" : value;
    }

}
