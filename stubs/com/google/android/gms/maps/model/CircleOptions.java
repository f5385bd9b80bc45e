/*
 * Stand-in for the Google Maps SDK's CircleOptions (the SDK can't be had here).
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {
  LatLng center;
  double radius;
  int fillColor;
  int strokeColor = 0xff000000;

  public CircleOptions center(LatLng center) {
    this.center = center;
    return this;
  }

  /** In meters. */
  public CircleOptions radius(double radius) {
    this.radius = radius;
    return this;
  }

  public CircleOptions fillColor(int color) {
    fillColor = color;
    return this;
  }

  public CircleOptions strokeColor(int color) {
    strokeColor = color;
    return this;
  }
}
