/*
 * Stand-in for the Google Maps SDK's LatLng (the SDK can't be had here). The served
 * android-maps-utils reads its public final latitude and longitude fields.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
  public final double latitude;
  public final double longitude;

  public LatLng(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }
}
