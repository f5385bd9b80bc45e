/*
 * Stand-in for Google's Instant Apps library (not served). The app here only ever runs installed,
 * so it is never an instant app.
 */
package com.google.android.instantapps;

import android.content.Context;

public final class InstantApps {
  private InstantApps() {}

  public static boolean isInstantApp(Context context) {
    return false;
  }
}
