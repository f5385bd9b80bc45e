/*
 * Stand-in for Google Play services' SettingsApi (Play services can't be had here): the location
 * settings satisfy a request when any LocationManager provider is enabled; otherwise the user can
 * turn one on in the system's location settings.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
  public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
      LocationSettingsRequest request) {
    Status status = FusedLocationProviderApi.enabledProviders(FusedLocationProviderApi.locationManager(client)).isEmpty()
        ? new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        : new Status(LocationSettingsStatusCodes.SUCCESS, null);
    return new PendingResult<>(new LocationSettingsResult(status));
  }
}
