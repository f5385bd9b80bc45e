/*
 * Stand-in for the Google Maps SDK's GroundOverlayOptions (the SDK can't be had here).
 */
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
  LatLng location;
  float width;
  BitmapDescriptor image;

  /** Centred on location, width in meters. */
  public GroundOverlayOptions position(LatLng location, float width) {
    this.location = location;
    this.width = width;
    return this;
  }

  public GroundOverlayOptions image(BitmapDescriptor image) {
    this.image = image;
    return this;
  }
}
