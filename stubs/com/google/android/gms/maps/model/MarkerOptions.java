/*
 * Stand-in for the Google Maps SDK's MarkerOptions (the SDK can't be had here).
 */
package com.google.android.gms.maps.model;

/**
 * Offers only position, title, icon, anchor and zIndex, unlike the SDK's fuller MarkerOptions.
 */
public final class MarkerOptions {
  LatLng position;
  String title;
  BitmapDescriptor icon;
  float anchorU = .5f;
  float anchorV = 1f;
  float zIndex;

  public MarkerOptions position(LatLng latLng) {
    position = latLng;
    return this;
  }

  public MarkerOptions title(String title) {
    this.title = title;
    return this;
  }

  public MarkerOptions icon(BitmapDescriptor icon) {
    this.icon = icon;
    return this;
  }

  public MarkerOptions anchor(float u, float v) {
    anchorU = u;
    anchorV = v;
    return this;
  }

  public MarkerOptions zIndex(float zIndex) {
    this.zIndex = zIndex;
    return this;
  }
}
