/*
 * Stand-in for Google Play services' PendingResult (Play services can't be had here): a result
 * handed to its callback on the main thread.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
  private final R result;

  public PendingResult(R result) {
    this.result = result;
  }

  public void setResultCallback(final ResultCallback<? super R> callback) {
    new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
  }
}
