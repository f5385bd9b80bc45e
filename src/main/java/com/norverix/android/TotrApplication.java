/*
 * At startup, replaces the global logger with one whose every log method does nothing, so logging
 * through Logger is discarded.
 */
package com.norverix.android;

import android.app.Application;

import com.priviza.android.logging.Logger;

public class TotrApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    Logger.setGlobal(new DebugOnlyLogger());
  }

  private static class DebugOnlyLogger extends Logger {
    @Override public void log(Throwable error) {}
    @Override public void log(String message, Throwable error) {}
    @Override public void log(String message) {}
  }
}
