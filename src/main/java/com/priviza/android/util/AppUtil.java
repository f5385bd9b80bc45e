/*
 * Static helpers around the PackageManager: checking whether packages are installed, reading this
 * app's version, label, package and application info and manifest meta-data, picking an email
 * client from two package constants, and testing whether an intent's explicit component belongs to
 * a package. Lookups for other packages catch NameNotFoundException and return false, null or
 * "(unknown)". The getters for this app's own info with meta-data let it propagate.
 */
package com.priviza.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class AppUtil {

    /**
     * Package names of commonly installed apps, meant for deviceHasApp, getApplicationInfo and
     * getApplicationName.
     */
    public static final String INSTAGRAM = "com.instagram.android";
    public static final String TWITTER = "com.twitter.android";
    public static final String FACKBOOK = "com.facebook.katana";
    public static final String GMAIL = "com.google.android.gm";
    public static final String MAPS = "com.google.android.apps.maps";
    public static final String MAIL_APP = "com.android.email";

    /**
     * Only installation matters: getPackageInfo throws NameNotFoundException for an absent
     * package, which maps to false, and the GET_ACTIVITIES result is discarded.
     */
    public static boolean deviceHasApp(Context context, String appPackageName) {

        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(appPackageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {

        }

        return false;
    }

    /**
     * Reads versionCode of this app's own package; any exception, not only a missing package,
     * yields 0.
     */
    public static int getAppVersion(Context context) {

        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (Exception e) {
            return 0;
        }
    }

    public static String getApplicationName(Context context, String appPackageName) {

        PackageManager pm = context.getPackageManager();

        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(appPackageName, 0);
        }
        catch (PackageManager.NameNotFoundException ignored) {}

        // The label is converted to String, so a label of any CharSequence type is accepted.
        return (ai != null)
                ? pm.getApplicationLabel(ai).toString() : "(unknown)";
    }

    /**
     * Prefers the GMAIL package and falls back to MAIL_APP, returning null when neither is
     * installed; the info is looked up with flags 0, so it carries no meta-data.
     */
    public static ApplicationInfo getFirstEmailClient(Context context) {

        ApplicationInfo ai = getApplicationInfo(context, GMAIL);
        if (ai == null) {

            ai = getApplicationInfo(context, MAIL_APP);
        }

        return ai;
    }

    /**
     * GET_META_DATA makes the returned info carry the component's manifest meta-data bundle; a
     * missing component propagates NameNotFoundException to the caller.
     */
    public static ActivityInfo getActivityInfo(Context context, ComponentName cn)
            throws PackageManager.NameNotFoundException {

        return context.getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
    }

    /**
     * Same flag for this app's own package, so the returned info includes its meta-data; failures
     * propagate.
     */
    public static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {

        return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    }

    /**
     * Source of the metaData bundle that getMetaDataValue and getMetaDataResource read from.
     */
    public static ApplicationInfo getApplicationInfo(Context context) throws PackageManager.NameNotFoundException {

        return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
    }

    /**
     * Same lookup as getApplicationName without the label: null when the package is absent, and
     * with flags 0 the metaData field is not loaded.
     */
    public static ApplicationInfo getApplicationInfo(Context context, String appPackageName) {

        PackageManager pm = context.getPackageManager();

        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(appPackageName, 0);
        }
        catch (PackageManager.NameNotFoundException ignored) {}

        return ai;
    }

    /**
     * Starts from "". Any exception inside the try, including a lookup failure or an absent
     * meta-data bundle, is logged and leaves "". A key that is missing from an existing bundle
     * gives whatever Bundle.getString returns for it, which is null.
     */
    public static String getMetaDataValue(Context context, String name) {

        String value = "";
        try {

            ApplicationInfo ai = getApplicationInfo(context);
            Bundle bundle = ai.metaData;
            value = bundle.getString(name);

        }
        catch (Throwable e) {
            Log.e("Circuitry", "MetaDataResource not found.", e);
        }

        return value;
    }

    /**
     * Same pattern for an int resource id; Bundle.getInt gives 0 for an absent key, so 0 stands
     * for both "not set" and "lookup failed".
     */
    public static int getMetaDataResource(Context context, String name) {

        int resId = 0;
        try {

            Bundle bundle = getApplicationInfo(context).metaData;
            resId = bundle.getInt(name);

        }
        catch (Throwable e) {

            Log.e("Circuitry", "MetaDataResource not found.", e);
        }

        return resId;
    }

    /**
     * Tests to see if a particular intent will send the user inside or outside the application.
     *
     * @param context This will be an instance of {@link android.content.Context}.
     * @param intent This will be an intent.
     * @return On output, this will be {@code true} if the intent will take the user inside *our* application, or
     *         {@code false} if the user will be taken outside our application.
     */
    public static boolean intentLaunchesApp(Context context, Intent intent) {

        ComponentName cn = intent.getComponent();
        // An intent with no explicit component is treated as leaving the application.
        if (cn == null) {
            return false;
        }
        return cn.getPackageName().equals(context.getPackageName());
    }

    /**
     * Compares the explicit component's package with a given name instead of this app's; an intent
     * without a component gives false.
     */
    public static boolean intentLaunchesApp(Intent intent, String packageName) {

        ComponentName cn = intent.getComponent();
        if (cn == null) {
            return false;
        }
        return cn.getPackageName().equals(packageName);
    }

    /**
     * Kills this app's own process by its pid, ending it at once.
     */
    public static void quit() {

        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
