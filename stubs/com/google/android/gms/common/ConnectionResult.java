/*
 * Stand-in for Google Play services' ConnectionResult (Play services can't be had here): why a
 * GoogleApiClient failed to connect. Nothing here can install or repair Play services, so no
 * failure has a resolution.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {
  public static final int SERVICE_MISSING = 1;
  public static final int SERVICE_INVALID = 9;
  public static final int DEVELOPER_ERROR = 10;
  public static final int LICENSE_CHECK_FAILED = 11;

  private final int errorCode;

  public ConnectionResult(int errorCode) {
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public boolean hasResolution() {
    return false;
  }

  /** Does nothing, as there is no resolution to start. */
  public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
  }
}
