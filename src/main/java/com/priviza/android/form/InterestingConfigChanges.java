/*
 * Remembers the last configuration and screen density so callers can ask whether a resource change
 * matters.
 */
package com.priviza.android.form;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Tracks density, locale, UI mode and screen layout changes between configurations.
 */
public class InterestingConfigChanges {

    final Configuration mLastConfiguration = new Configuration();
    int mLastDensity;

    /**
     * updateFrom copies in the new values and returns a bitmask of what changed; only locale, UI
     * mode, screen layout or density count. mLastDensity starts at 0, so the first call with a
     * nonzero density returns true.
     */
    boolean applyNewConfig(Resources res) {
        int configChanges = mLastConfiguration.updateFrom(res.getConfiguration());
        boolean densityChanged = mLastDensity != res.getDisplayMetrics().densityDpi;
        if (densityChanged || (configChanges
                & (ActivityInfo.CONFIG_LOCALE | ActivityInfo.CONFIG_UI_MODE | ActivityInfo.CONFIG_SCREEN_LAYOUT))
                != 0) {
            mLastDensity = res.getDisplayMetrics().densityDpi;
            return true;
        }
        return false;
    }
}
