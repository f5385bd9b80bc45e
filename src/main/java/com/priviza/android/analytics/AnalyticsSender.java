/*
 * Contract for delivering screen views and events with their values, plus an onCreate hook taking
 * a context and bundle.
 */
package com.priviza.android.analytics;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

public interface AnalyticsSender {
	public void send(Activity act, Screen s);
	public void send(AnalyticsEvent e, ContentValues cv);
	public void onCreate(Context c, Bundle b);
}
