package com.priviza.android.content;

import android.content.Context;

/**
 *
 * Provides ContentResolverProxy for easily switching data locations for instant vs. apps.
 */
public class ResolverFactory {

    /**
     * Chosen on every call, from the context's instant-app state.
     */
    public static ResolverProxy create(Context context) {
        if (InstantAppsUtil.isInstantApp(context)) {
            return new InstantAppResolverProxy(context);
        } else {
            return new ResolverProxyImpl(context);
        }
    }
}
