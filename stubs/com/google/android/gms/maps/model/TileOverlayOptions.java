/*
 * Stand-in for the Google Maps SDK's TileOverlayOptions (the SDK can't be had here).
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
  TileProvider tileProvider;

  public TileOverlayOptions tileProvider(TileProvider tileProvider) {
    this.tileProvider = tileProvider;
    return this;
  }
}
