/*
 * Stand-in for Google Play services' FusedLocationProviderApi. The fused provider lives in the
 * Play services app, which can't be had here, so this hands on the device's own location from
 * Android's LocationManager: the newest last known fix, and the fixes of every enabled provider.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {
  private final Map<LocationCallback, List<android.location.LocationListener>> registrations = new HashMap<>();

  static LocationManager locationManager(GoogleApiClient client) {
    return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
  }

  /** The device's enabled providers, less the passive one, which only echoes the others. */
  static List<String> enabledProviders(LocationManager manager) {
    List<String> providers = new ArrayList<>(manager.getProviders(true));
    providers.remove(LocationManager.PASSIVE_PROVIDER);
    return providers;
  }

  /** The newest last known fix of any provider, or null. */
  public Location getLastLocation(GoogleApiClient client) {
    LocationManager manager = locationManager(client);
    Location newest = null;
    for (String provider : manager.getAllProviders()) {
      Location location = manager.getLastKnownLocation(provider);
      if (location != null && (newest == null || location.getTime() > newest.getTime())) {
        newest = location;
      }
    }
    return newest;
  }

  /**
   * Replaces the callback's earlier request. The callback first hears whether any provider is
   * enabled, then gets each fix, on the looper (the main one if null).
   */
  public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
      final LocationCallback callback, Looper looper) {
    if (!client.isConnected()) {
      throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }
    removeLocationUpdates(client, callback);
    if (looper == null) looper = Looper.getMainLooper();
    LocationManager manager = locationManager(client);
    List<android.location.LocationListener> listeners = new ArrayList<>();
    for (String provider : enabledProviders(manager)) {
      // A class, not a lambda: before API 30 the other three methods are abstract.
      android.location.LocationListener listener = new android.location.LocationListener() {
        @Override public void onLocationChanged(Location location) {
          callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }
        @Override public void onStatusChanged(String provider, int status, Bundle extras) {}
        @Override public void onProviderEnabled(String provider) {}
        @Override public void onProviderDisabled(String provider) {}
      };
      manager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(), listener, looper);
      listeners.add(listener);
    }
    registrations.put(callback, listeners);
    final LocationAvailability availability = new LocationAvailability(!listeners.isEmpty());
    new Handler(looper).post(() -> callback.onLocationAvailability(availability));
  }

  public synchronized void removeLocationUpdates(GoogleApiClient client, LocationCallback callback) {
    List<android.location.LocationListener> listeners = registrations.remove(callback);
    if (listeners != null) {
      LocationManager manager = locationManager(client);
      for (android.location.LocationListener listener : listeners) {
        manager.removeUpdates(listener);
      }
    }
  }
}
