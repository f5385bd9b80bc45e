/*
 * An Action that also carries an analytics id, which can be set and read back.
 */
package com.priviza.android.action;

public interface ActionWithAnalytics extends Action {

    void setAnalyticsId(String analyticsId);

    String getAnalyticsId();
}
