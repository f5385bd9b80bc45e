/*
 * Republishes the library analytics provider under this app's own package, adding nothing.
 */
package com.norverix.android;

public class AnalyticsProvider extends com.priviza.android.analytics.AnalyticsProvider {}
