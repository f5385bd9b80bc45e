/*
 * Stand-in for the Google Maps SDK's TileOverlay (the SDK can't be had here): a tile layer kept by
 * GoogleMap until removed. Nothing asks it for tiles, since nothing is drawn.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class TileOverlay {
  private final List<TileOverlay> map;
  private final TileProvider tileProvider;
  private float zIndex;

  /** Made by GoogleMap.addTileOverlay, which keeps it in the given list. */
  public TileOverlay(TileOverlayOptions options, List<TileOverlay> map) {
    this.map = map;
    tileProvider = options.tileProvider;
  }

  public void remove() {
    map.remove(this);
  }

  public void setZIndex(float zIndex) {
    this.zIndex = zIndex;
  }

  // Read-back for tests.

  public float getZIndex() {
    return zIndex;
  }

  public TileProvider getTileProvider() {
    return tileProvider;
  }
}
