/*
 * Fetches an access token by sending the collected parameters as a form to the URL given by
 * setUrl. It then adds an Authorization header of "token_type access_token" to each request passed
 * to modify(RequestBuilder, RequestExecutor).
 */
package com.priviza.android.auth;

import android.content.ContentValues;
import android.database.Cursor;

import com.priviza.android.data.RequestBuilder;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.RequestExecutor;
import com.priviza.android.net.RequestResult;

import java.util.HashMap;
import java.util.Map;

/**
 * oauth 2 authentication.
 */
public class OauthAuthorization extends BaseAuthorization {
  private String authUrl;
  private Map<String, String> params = new HashMap<>();
  private ContentValues values = new ContentValues();

  /**
   * Returns null when the request result is missing, is an error or has no body. Otherwise it
   * overwrites the entries of the shared values field and returns that same object.
   */
  private ContentValues getAccessToken(RequestExecutor requestExecutor) {
    RequestResult<DataAccessor> result = requestExecutor.doFormRequest(authUrl, params, new HashMap<String, String>());
    if (result == null || result.isError() || result.getResult() == null) {
      return null;
    }
    DataAccessor json = result.getResult();
    values.put("access_token", json.getAsString("access_token"));
    values.put("token_type", json.getAsString("token_type"));
    values.put("expires_in", json.getAsString("expires_in"));
    return values;
  }

  @Override
  public void addParameter(String key, String value) {
    params.put(key, value);
  }

  @Override
  public void setUrl(String url) {
    authUrl = url;
  }

  @Override
  public void modify(RequestBuilder requestBuilder, RequestExecutor requestExecutor) {
    // The header is fetched once and then reused for every later request. If the fetch fails, the
    // header stays empty, an empty map is added, and the next call tries again.
    if (bearerHeader.isEmpty()) {
      if (getAccessToken(requestExecutor) != null) {
        bearerHeader.put("Authorization", values.getAsString("token_type") + " " + values.getAsString("access_token"));
      }
    }
    requestBuilder.addAllHeaders(bearerHeader);
  }

  @Override
  public void modify(RequestBuilder requestBuilder, Cursor cursor) {
  }
  private Map<String, String> bearerHeader = new HashMap<>();
}
