/*
 * Stand-in for the Google Maps SDK's TileProvider (the SDK can't be had here).
 */
package com.google.android.gms.maps.model;

public interface TileProvider {
  /** Stands for "no tile here"; a null tile means "not available now". */
  Tile NO_TILE = new Tile(-1, -1, null);

  Tile getTile(int x, int y, int zoom);
}
