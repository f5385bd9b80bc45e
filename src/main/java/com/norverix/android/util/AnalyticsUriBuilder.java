/*
 * Builds, once in the constructor, a content URI for the analytics provider that carries the given
 * id as its "event-id" query parameter.
 */
package com.norverix.android.util;

import android.net.Uri;

/**
 * Uri for the Analytics Content Provider
 */

public class AnalyticsUriBuilder {
  private Uri uri;

  public AnalyticsUriBuilder(String eventId) {
    uri = Uri.parse(
        "content://com.norverix.android.analytics")
        .buildUpon().appendQueryParameter("event-id", eventId).build();
  }

  public Uri build() {
    return uri;
  }
}
