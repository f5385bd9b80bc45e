/*
 * Routes the application's activity lifecycle callbacks into hooks that treat one target activity
 * apart from all others. Each final callback asks isActivity whether the activity matches, then
 * calls the matching onMy hook. Created, resumed and paused also have onOther hooks for activities
 * that don't match. Every hook is empty, so a subclass overrides only the ones it needs.
 */
package com.priviza.android.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * To avoid having this process entire Application, use this if you only need logics on your activity.
 * Two constructors, which one you choose depends on whether you have access to the class or not.
 */
public class SingleActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
{
    /**
     * Set by both constructors and compared with the runtime class name, so matching works even
     * when the class can't be referenced.
     */
    private final String activityClassName;

    /**
     * Null when built from a name; equals(null) is then false and only the name comparison can
     * match.
     */
    private final Class<? extends Activity> activityClass;

    public SingleActivityLifecycleCallbacks(Class<? extends Activity> activityClass)
    {
        this.activityClass = activityClass;
        this.activityClassName = activityClass.getName();
    }

    public SingleActivityLifecycleCallbacks(String activityClassName)
    {
        this.activityClass = null;
        this.activityClassName = activityClassName;
    }

    private boolean isActivity(Activity activity)
    {
        Class<? extends Activity> activeClass = activity.getClass();
        // Exact match only: a subclass of the target has its own Class and name, so it goes to the
        // onOther hooks (or nowhere). For example, target com.a.Main and an instance of
        // com.a.SubMain gives false.
        return activeClass.equals(activityClass) || activityClassName.equals(activeClass.getName());
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        // Final, so subclasses can change behaviour only through the hooks and the routing stays
        // in one place.
        if (isActivity(activity))
            onMyActivityCreated(activity, savedInstanceState);
        else
            onOtherActivityCreated(activity, savedInstanceState);
    }

    protected void onMyActivityCreated(Activity activity, Bundle savedInstanceState)
    {

    }

    protected void onOtherActivityCreated(Activity activity, Bundle savedInstanceState)
    {

    }

    @Override
    public final void onActivityStarted(Activity activity)
    {
        // Started, stopped, save-state and destroyed have no onOther hook, so these events from
        // activities that don't match are dropped.
        if (isActivity(activity))
            onMyActivityStarted(activity);
    }

    protected void onMyActivityStarted(Activity activity)
    {

    }

    @Override
    public final void onActivityResumed(Activity activity)
    {
        if (isActivity(activity))
            onMyActivityResumed(activity);
        else
            onOtherActivityResumed(activity);
    }

    protected void onMyActivityResumed(Activity activity)
    {

    }

    protected void onOtherActivityResumed(Activity activity)
    {

    }

    @Override
    public final void onActivityPaused(Activity activity)
    {
        if (isActivity(activity))
            onMyActivityPaused(activity);
        else
            onOtherActivityPaused(activity);
    }

    protected void onMyActivityPaused(Activity activity)
    {

    }

    protected void onOtherActivityPaused(Activity activity)
    {

    }

    @Override
    public final void onActivityStopped(Activity activity)
    {
        if (isActivity(activity))
            onMyActivityStopped(activity);
    }

    protected void onMyActivityStopped(Activity activity)
    {

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
        if (isActivity(activity))
            onMyActivitySaveInstanceState(activity, outState);
    }

    protected void onMyActivitySaveInstanceState(Activity activity, Bundle outState)
    {

    }

    @Override
    public final void onActivityDestroyed(Activity activity)
    {
        if (isActivity(activity))
            onMyActivityDestroyed(activity);
    }

    protected void onMyActivityDestroyed(Activity activity)
    {

    }

}
