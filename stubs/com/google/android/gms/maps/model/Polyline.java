/*
 * Stand-in for the Google Maps SDK's Polyline (the SDK can't be had here): a line kept by
 * GoogleMap until removed.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
  private final List<Polyline> map;
  private List<LatLng> points;
  private final float width;
  private final int color;

  /** Made by GoogleMap.addPolyline, which keeps it in the given list. */
  public Polyline(PolylineOptions options, List<Polyline> map) {
    this.map = map;
    points = new ArrayList<>(options.points);
    width = options.width;
    color = options.color;
  }

  public void remove() {
    map.remove(this);
  }

  /** A copy: changes show only once passed to setPoints. */
  public List<LatLng> getPoints() {
    return new ArrayList<>(points);
  }

  public void setPoints(List<LatLng> points) {
    this.points = new ArrayList<>(points);
  }

  // Read-back for tests.

  public float getWidth() {
    return width;
  }

  public int getColor() {
    return color;
  }
}
