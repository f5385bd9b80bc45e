/*
 * Stand-in for Google Analytics for Firebase's FirebaseAnalytics (firebase-analytics), not the
 * real class. The served release (17.0.0) is AndroidX-based and, tried under Robolectric here,
 * needs a google-services app id and Google's servers: with them faked it starts, then reports
 * "App measurement disabled" and what was logged is seen nowhere. This stand-in only keeps what it
 * is handed (events with their parameters, user properties, the current screen) for a reader such
 * as a test, and sends nothing.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

  private static FirebaseAnalytics instance;

  private final Context context;
  private final List<LoggedEvent> events = new ArrayList<>();
  private final Map<String, String> userProperties = new LinkedHashMap<>();
  private String screenName;
  private String screenClass;

  private FirebaseAnalytics(Context context) {
    this.context = context;
  }

  /** One instance per application. */
  public static synchronized FirebaseAnalytics getInstance(Context context) {
    Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    if (instance == null || instance.context != app) {
      instance = new FirebaseAnalytics(app);
    }
    return instance;
  }

  public synchronized void logEvent(String name, Bundle params) {
    events.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
  }

  public synchronized void setUserProperty(String name, String value) {
    userProperties.put(name, value);
  }

  public synchronized void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
    this.screenName = screenName;
    this.screenClass = screenClassOverride != null ? screenClassOverride : activity.getClass().getSimpleName();
  }

  public synchronized List<LoggedEvent> getLoggedEvents() {
    return new ArrayList<>(events);
  }

  public synchronized Map<String, String> getUserProperties() {
    return new LinkedHashMap<>(userProperties);
  }

  public synchronized String getCurrentScreenName() {
    return screenName;
  }

  public synchronized String getCurrentScreenClass() {
    return screenClass;
  }

  /** An event as it was handed to logEvent. */
  public static final class LoggedEvent {
    private final String name;
    private final Bundle params;

    LoggedEvent(String name, Bundle params) {
      this.name = name;
      this.params = params;
    }

    public String getName() {
      return name;
    }

    public Bundle getParams() {
      return params;
    }
  }
}
