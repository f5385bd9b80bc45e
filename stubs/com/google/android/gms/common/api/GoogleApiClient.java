/*
 * Stand-in for Google Play services' GoogleApiClient (the Play services app can't be had here).
 * The only API is location, which the stand-in serves from Android's LocationManager, so
 * connecting succeeds wherever the device has a LocationManager.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);
    void onConnectionSuspended(int cause);
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
  }

  public static final class Builder {
    private final Context context;
    private ConnectionCallbacks callbacks;
    private OnConnectionFailedListener failedListener;

    public Builder(Context context) {
      this.context = context;
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
      this.callbacks = callbacks;
      return this;
    }

    public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
      failedListener = listener;
      return this;
    }

    /** Location is the only API, so there is nothing to record. */
    public Builder addApi(Api api) {
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(this);
    }
  }

  private final Context context;
  private final ConnectionCallbacks callbacks;
  private final OnConnectionFailedListener failedListener;
  private boolean connected;

  private GoogleApiClient(Builder builder) {
    context = builder.context;
    callbacks = builder.callbacks;
    failedListener = builder.failedListener;
  }

  public Context getContext() {
    return context;
  }

  /** Connects later on the main thread and then calls back. */
  public void connect() {
    new Handler(Looper.getMainLooper()).post(() -> {
      if (context.getSystemService(Context.LOCATION_SERVICE) == null) {
        if (failedListener != null) {
          failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        }
      } else if (!connected) {
        connected = true;
        if (callbacks != null) {
          callbacks.onConnected(null);
        }
      }
    });
  }

  public void disconnect() {
    connected = false;
  }

  public boolean isConnected() {
    return connected;
  }
}
