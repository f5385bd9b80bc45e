/*
 * Stand-in for the Google Maps SDK's PolylineOptions (the SDK can't be had here).
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
  final List<LatLng> points = new ArrayList<>();
  float width = 10;
  int color = 0xff000000;

  public PolylineOptions add(LatLng point) {
    points.add(point);
    return this;
  }

  public List<LatLng> getPoints() {
    return points;
  }

  public PolylineOptions width(float width) {
    this.width = width;
    return this;
  }

  public PolylineOptions color(int color) {
    this.color = color;
    return this;
  }
}
