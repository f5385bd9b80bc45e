/*
 * Starts an activity by class: the caller sets the target class, then startActivity points the
 * reused intent at it and hands it to the given context.
 */
package com.priviza.android.app;

import android.content.Context;
import android.content.Intent;

/**
 * Launches a new activity
 */
public class ActivityLauncher {
    private Intent intent = new Intent();
    private Class activityClass;

    public ActivityLauncher() { }

    public ActivityLauncher setActivityClass(Class c) {
        this.activityClass = c;

        return this;
    }

    public void startActivity(Context context) {
        context.startActivity(buildIntent(context));
    }

    private Intent buildIntent(Context context) {
        intent.setClass(context, activityClass);

        return intent;
    }
}
