package com.priviza.android.content;

import android.content.Context;
import android.net.Uri;

import com.google.android.instantapps.InstantApps;

/**
 * Helps us know if we're in an Instant App and make necessary adjustments.
 */
public class InstantAppsUtil {

    public static boolean isInstantApp(Context context) {
        return InstantApps.isInstantApp(context);
    }

    public static Uri getLinkUri(Context context, String uri) {
        return getLinkUri(context, Uri.parse(uri));
    }

    /**
     * Returns the link uri. In an Instant App, an "app" scheme is replaced with "https".
     */
    public static Uri getLinkUri(Context context, Uri previewUri) {
        boolean isApp = "app".equals(previewUri.getScheme());

        return isInstantApp(context) && isApp ? previewUri.buildUpon().scheme("https").build() :
                previewUri;
    }
}
