/*
 * Callback that passes minimum and maximum time bounds to a DateTimeProxy, optionally resetting
 * its text.
 */
package com.priviza.android.form;

public interface TimeBoundsProxy {

    void updateTime(DateTimeProxy proxy, String min, String max, boolean resetText);
}
