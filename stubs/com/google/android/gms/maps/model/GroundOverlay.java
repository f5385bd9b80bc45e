/*
 * Stand-in for the Google Maps SDK's GroundOverlay (the SDK can't be had here): an image laid on
 * the map, kept by GoogleMap until removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class GroundOverlay {
  private final List<GroundOverlay> map;
  private final LatLng position;
  private final float width;
  private BitmapDescriptor image;

  /** Made by GoogleMap.addGroundOverlay, which keeps it in the given list. */
  public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> map) {
    this.map = map;
    position = options.location;
    width = options.width;
    image = options.image;
  }

  public void remove() {
    map.remove(this);
  }

  public void setImage(BitmapDescriptor image) {
    this.image = image;
  }

  // Read-back for tests.

  public LatLng getPosition() {
    return position;
  }

  public float getWidth() {
    return width;
  }

  public BitmapDescriptor getImage() {
    return image;
  }
}
