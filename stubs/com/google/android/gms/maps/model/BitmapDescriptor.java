/*
 * Stand-in for the Google Maps SDK's BitmapDescriptor (the SDK can't be had here): the image a
 * marker or overlay would be drawn with, a bitmap or a drawable resource id (0 when a bitmap).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
  private final Bitmap bitmap;
  private final int resourceId;

  BitmapDescriptor(Bitmap bitmap, int resourceId) {
    this.bitmap = bitmap;
    this.resourceId = resourceId;
  }

  // Read-back for tests (the stand-in's own, not the SDK's).

  public Bitmap getBitmap() {
    return bitmap;
  }

  public int getResourceId() {
    return resourceId;
  }
}
