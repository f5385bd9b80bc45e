package com.priviza.android.util;

/**
 * The callbacks NotificationCenter registers to track the active activity. Nothing reads the
 * active activity, so no callback does more than SimpleActivityLifecycleCallbacks.
 */
public class ActiveActivityLifecycleCallbacks extends SimpleActivityLifecycleCallbacks {
}
