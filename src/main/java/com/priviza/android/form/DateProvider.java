/*
 * Single-method source of a Date for whoever asks.
 */
package com.priviza.android.form;

import java.util.Date;

public interface DateProvider
{

    Date getDate();
}
