/*
 * Stand-in for the Google Maps SDK's Circle (the SDK can't be had here): a circle kept by
 * GoogleMap until removed.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
  private final List<Circle> map;
  private final LatLng center;
  private final double radius;
  private final int fillColor;
  private final int strokeColor;
  private boolean visible = true;

  /** Made by GoogleMap.addCircle, which keeps it in the given list. */
  public Circle(CircleOptions options, List<Circle> map) {
    this.map = map;
    center = options.center;
    radius = options.radius;
    fillColor = options.fillColor;
    strokeColor = options.strokeColor;
  }

  public void remove() {
    map.remove(this);
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  // Read-back for tests.

  public boolean isVisible() {
    return visible;
  }

  public LatLng getCenter() {
    return center;
  }

  public double getRadius() {
    return radius;
  }

  public int getFillColor() {
    return fillColor;
  }

  public int getStrokeColor() {
    return strokeColor;
  }
}
