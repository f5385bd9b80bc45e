package com.priviza.android.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Tracks the activity that is currently resumed. Held weakly, so a finished activity is not kept
 * alive; null while no activity is resumed.
 */
public class ActiveActivityLifecycleCallbacks extends SimpleActivityLifecycleCallbacks {

    private WeakReference<Activity> activeActivity = new WeakReference<>(null);

    @Override
    public void onActivityResumed(Activity activity) {
        activeActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only the tracked activity clears it; the next one may already have resumed.
        if (activeActivity.get() == activity) {
            activeActivity.clear();
        }
    }

    public Activity getActiveActivity() {
        return activeActivity.get();
    }
}
