/*
 * Lets a component take part in a host activity's lifecycle: initialize gives it the activity and
 * a callback for results, and the host forwards create, start, destroy and activity results to it.
 */
package com.priviza.android.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public interface ActivityDelegate {
    /**
     * Initialize the delegate with the parent callbacks
     * @param auth callbacks
     */
    void initialize(Activity activity, ActivityDelegateCallback auth);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void setArguments(Bundle arguments);
}
