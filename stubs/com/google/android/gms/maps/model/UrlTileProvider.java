/*
 * Stand-in for the Google Maps SDK's UrlTileProvider (the SDK can't be had here): fetches each
 * tile's bytes from the URL that getTileUrl gives.
 */
package com.google.android.gms.maps.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
  private final int width;
  private final int height;

  public UrlTileProvider(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public abstract URL getTileUrl(int x, int y, int zoom);

  /** NO_TILE without a URL, null when the fetch fails. */
  @Override
  public final Tile getTile(int x, int y, int zoom) {
    URL url = getTileUrl(x, y, zoom);
    if (url == null) return NO_TILE;
    try (InputStream in = url.openStream()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int r;
      while ((r = in.read(buffer)) != -1) {
        out.write(buffer, 0, r);
      }
      return new Tile(width, height, out.toByteArray());
    } catch (IOException e) {
      return null;
    }
  }
}
