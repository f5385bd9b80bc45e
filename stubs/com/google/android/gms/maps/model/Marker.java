/*
 * Stand-in for the Google Maps SDK's Marker (the SDK can't be had here): a marker kept by
 * GoogleMap until removed, holding what it was given.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
  private final List<Marker> map;
  private LatLng position;
  private final String title;
  private BitmapDescriptor icon;
  private final float anchorU;
  private final float anchorV;
  private final float zIndex;
  private float rotation;
  private Object tag;

  /** Made by GoogleMap.addMarker, which keeps it in the given list. */
  public Marker(MarkerOptions options, List<Marker> map) {
    this.map = map;
    position = options.position;
    title = options.title;
    icon = options.icon;
    anchorU = options.anchorU;
    anchorV = options.anchorV;
    zIndex = options.zIndex;
  }

  public void remove() {
    map.remove(this);
  }

  public LatLng getPosition() {
    return position;
  }

  public void setPosition(LatLng latLng) {
    position = latLng;
  }

  public void setIcon(BitmapDescriptor icon) {
    this.icon = icon;
  }

  public void setRotation(float rotation) {
    this.rotation = rotation;
  }

  public Object getTag() {
    return tag;
  }

  public void setTag(Object tag) {
    this.tag = tag;
  }

  // Read-back for tests.

  public String getTitle() {
    return title;
  }

  public BitmapDescriptor getIcon() {
    return icon;
  }

  public float getAnchorU() {
    return anchorU;
  }

  public float getAnchorV() {
    return anchorV;
  }

  public float getZIndex() {
    return zIndex;
  }

  public float getRotation() {
    return rotation;
  }
}
