/*
 * Collects key/value pairs through addParameter and copies them onto each request passed to
 * modify(RequestBuilder, RequestExecutor). They go in as headers or as parameters depending on a
 * flag fixed at construction, and the no-argument constructor picks parameters.
 */
package com.priviza.android.auth;

import android.database.Cursor;

import com.priviza.android.data.RequestBuilder;
import com.priviza.android.net.RequestExecutor;

import java.util.HashMap;
import java.util.Map;

/**
 * A naive map authentication.
 */
public class MapAuthorization extends BaseAuthorization {
  private Map<String, String> values = new HashMap<>();
  private final boolean isHeader;

  public MapAuthorization() {
    this.isHeader = false;
  }

  public MapAuthorization(boolean isHeader) {
    this.isHeader = isHeader;
  }

  @Override
  public void addParameter(String key, String value) {
    // A repeated key replaces the earlier value.
    values.put(key, value);
  }

  @Override
  public void modify(RequestBuilder requestBuilder, RequestExecutor requestExecutor) {
    if (isHeader) {
      requestBuilder.addAllHeaders(values);
    } else {
      requestBuilder.addAllParameters(values);
    }
  }

  @Override
  public void modify(RequestBuilder requestBuilder, Cursor cursor) {

  }

  @Override
  public void setUrl(String url) {

  }
}
