/*
 * Base Authorization that keeps only the scope. Every other setter discards its argument, every
 * other getter returns null, and the request-modifying and setup methods do nothing.
 * MapAuthorization and OauthAuthorization extend it and override addParameter, setUrl and modify,
 * so any setting a subclass does not override is not kept.
 */
package com.priviza.android.auth;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.priviza.android.data.RequestBuilder;
import com.priviza.android.net.RequestExecutor;

public class BaseAuthorization implements Authorization {
  private String scope;

  @Override
  public String getScope() {
    return scope;
  }

  @Override
  public void setScope(String scope) {
    this.scope = scope;
  }

  @Override
  public void setUrl(String url) {

  }

  @Override
  public void addParameter(String key, String value) {

  }

  @Override
  public void fromString(String[] authSplit) {

  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void setName(String name) {

  }

  @Override
  public String getSource() {
    return null;
  }

  @Override
  public void setSource(String source) {

  }

  @Override
  public String getType() {
    return null;
  }

  @Override
  public void setType(String type) {

  }

  @Override
  public void modify(RequestBuilder builder, Cursor cursor) {

  }

  @Override
  public void modify(RequestBuilder builder, RequestExecutor executor) {

  }

  @Override
  public void onCreate(Context context, Bundle bundle) {

  }
}
