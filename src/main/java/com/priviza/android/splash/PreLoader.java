/*
 * SplashActivity creates this hook by class name and calls it when the splash starts, passing
 * completion callbacks.
 */
package com.priviza.android.splash;

import android.content.Context;

public interface PreLoader {

    void onAppLoadStarted(Context context, PreLoaderCallbacks callbacks);
}
