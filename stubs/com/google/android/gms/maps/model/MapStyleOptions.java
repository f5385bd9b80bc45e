/*
 * Stand-in for the Google Maps SDK's MapStyleOptions (the SDK can't be had here): the style JSON,
 * read from a raw resource.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class MapStyleOptions {
  private final String json;

  public MapStyleOptions(String json) {
    this.json = json;
  }

  /** Throws Resources.NotFoundException when the resource is missing or unreadable. */
  public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
    try (InputStream in = context.getResources().openRawResource(resourceId)) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      int r;
      while ((r = in.read(buffer)) != -1) {
        out.write(buffer, 0, r);
      }
      return new MapStyleOptions(out.toString("UTF-8"));
    } catch (IOException e) {
      throw new Resources.NotFoundException("Can't read style resource " + resourceId);
    }
  }

  public String getJson() {
    return json;
  }
}
