/*
 * Exposes one point in time as milliseconds through getTimeInMillis.
 */
package com.priviza.android.form;

public interface DateTimeProxy
{
    long getTimeInMillis();
}
