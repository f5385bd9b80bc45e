/*
 * Stand-in for Google Play services' Status (Play services can't be had here): a status code and,
 * when the user can fix the cause, the screen that fixes it.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;

public final class Status {
  private final int statusCode;
  private final Intent resolution;

  /** resolution may be null. */
  public Status(int statusCode, Intent resolution) {
    this.statusCode = statusCode;
    this.resolution = resolution;
  }

  public int getStatusCode() {
    return statusCode;
  }

  /** Starts the resolution screen, if any, for a result to the activity. */
  public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    if (resolution == null) return;
    try {
      activity.startActivityForResult(resolution, requestCode);
    } catch (ActivityNotFoundException e) {
      throw new IntentSender.SendIntentException(e);
    }
  }
}
