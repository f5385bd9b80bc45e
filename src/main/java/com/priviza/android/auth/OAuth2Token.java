/*
 * Holds an OAuth2 access token, refresh token, token type and expiry in memory and mirrors them
 * into a StorageContainer under keys with an optional prefix. onCreate sets the client
 * credentials, token URL and grant type and builds the Basic header sent to that URL. store
 * records a token response. isValid reloads from storage when the in-memory token is empty and,
 * once the expiry has passed, exchanges the refresh token for a new one. Only isValid and
 * forciblyExpire take the instance lock themselves.
 */
package com.priviza.android.auth;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.priviza.android.db.StorageContainer;
import com.priviza.android.logging.Logger;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.MapDataAccessor;
import com.priviza.android.net.RequestExecutor;
import com.priviza.android.net.RequestResult;
import com.priviza.android.util.MapUtil;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A class that records an OAuth2 token and the ability to refresh it.
 *
 * This is something that implements Oauth2, but it does not do it through a
 * provider interface.
 */
public class OAuth2Token {
  /**
   * This is either empty or the constructor's prefix plus an underscore; with "work", the access
   * token is stored under "work_access_token".
   */
  private String storagePrefix;
  private String accessToken;
  private String scope;
  private String tokenType;
  private String refreshToken;

  private String authUrl;
  private String grantType;
  private Map<String, String> header;
  private String clientId;
  private String clientSecret;

  /**
   * Epoch milliseconds after which isValid refreshes; 0 means already expired.
   */
  private long expiresAt;

  public OAuth2Token(String storagePrefix, Map<String, String> header) {
    if (!TextUtils.isEmpty(storagePrefix)) {
      this.storagePrefix = storagePrefix + "_";
    } else {
      this.storagePrefix = "";
    }
    this.header = header;
  }

  public OAuth2Token() {
    storagePrefix = "";
  }

  /**
   * Takes values out of the given parameter bundle to set up our properties.
   *
   * @param bundle A Bundle object with the proper keys. If the keys do not
   *               exist, then the result is undefined.
   */
  public void onCreate(Bundle bundle) {
    clientId = bundle.getString("client_id");
    clientSecret = bundle.getString("client_secret");
    authUrl = bundle.getString("url");
    grantType = bundle.getString("grant_type");
    try {
      // The header value is Base64 of "clientId:clientSecret" in UTF-8 without line breaks. A
      // missing bundle key becomes the text "null" through String.format. If the encoding
      // exception is thrown, header keeps its earlier value.
      header = MapUtil.newStringMap("Authorization",
          "Basic " + Base64.encodeToString(String.format("%s:%s", clientId, clientSecret).getBytes("utf-8"), Base64.NO_WRAP));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  /**
   * Delete all stored values.
   */
  public void clear(StorageContainer storageContainer, RequestExecutor requestExecutor) {
    storageContainer.remove(storagePrefix + "access_token");
    storageContainer.remove(storagePrefix + "refresh_token");
    storageContainer.remove(storagePrefix + "token_type");
    storageContainer.remove(storagePrefix + "expires_in");
    storageContainer.remove(storagePrefix + "scope");
    storageContainer.remove(storagePrefix + "expires_at");
    accessToken = null;
    refreshToken = null;
    tokenType = null;
    expiresAt = 0;
  }

  public synchronized void forciblyExpire() {
    // loadValues skips reading storage while an access token is in memory, so the zero stays. The
    // next isValid call that has a refresh token then refreshes.
    expiresAt = 0;
  }

  public boolean isValid(StorageContainer storageContainer, RequestExecutor requestExecutor) {
    return isValid(storageContainer, requestExecutor, null);
  }

  /**
   * Returns whether the access token is valid. If it is not valid, it will
   * attempt to refresh using the provided refresh token.
   */
  public synchronized boolean isValid(StorageContainer storageContainer, RequestExecutor requestExecutor, DataAccessor formParameters) {
    boolean valid = true;
    loadValues(storageContainer);
    // If an access token is present but there is no refresh token, neither branch runs, and the
    // result stays true even after expiry.
    if (System.currentTimeMillis() >= expiresAt && !TextUtils.isEmpty(refreshToken)) {
      String url = authUrl + "?grant_type=refresh_token&refresh_token=" + Uri.encode(refreshToken);
      // A caller-supplied accessor is changed in place: grant_type and refresh_token are written
      // into it.
      formParameters = formParameters == null ? new MapDataAccessor() : formParameters;
      formParameters.put("grant_type", "refresh_token");
      formParameters.put("refresh_token", refreshToken);
      RequestResult<DataAccessor> jsonSerializableDataAccessorRequestResult
          = requestExecutor.doRequest(url, formParameters, 1, Collections.<String, String>emptyMap(), header);
      valid = jsonSerializableDataAccessorRequestResult.isSuccess();
      if (valid) {
        store(storageContainer, jsonSerializableDataAccessorRequestResult.getResult());
      } else {
        // A failed refresh wipes both storage and memory, so later calls report false until a new
        // token is stored.
        clear(storageContainer, requestExecutor);
      }
    } else if (TextUtils.isEmpty(accessToken)) {
      valid = false;
    }
    return valid;
  }

  /**
   * Takes values from the given serializable and saves them.
   */
  public void store(StorageContainer storageContainer, DataAccessor jsonResult) {
    String expireTime = jsonResult.getAsString("expires_in");
    // expires_in is in seconds and only 90% of it is used. A token issued with "3600" expires here
    // after 3,240,000 ms, which is 54 minutes. A missing or non-numeric value makes Long.parseLong
    // throw before anything is stored.
    expiresAt = System.currentTimeMillis() + (long) (Long.parseLong(expireTime) * 1000L * 0.90);
    // Each field is assigned from the response inside the call, so a value absent from the
    // response sets the in-memory field to null.
    storageContainer.putIfNotEmpty(storagePrefix + "access_token", accessToken = jsonResult.getAsString("access_token"));
    storageContainer.putIfNotEmpty(storagePrefix + "refresh_token", refreshToken = jsonResult.getAsString("refresh_token"));
    storageContainer.putIfNotEmpty(storagePrefix + "token_type", tokenType = jsonResult.getAsString("token_type"));
    storageContainer.putIfNotEmpty(storagePrefix + "expires_in", jsonResult.getAsString("expires_in"));
    storageContainer.putIfNotEmpty(storagePrefix + "scope", scope = jsonResult.getAsString("scope"));
    storageContainer.putIfNotEmpty(storagePrefix + "expires_at", String.valueOf(expiresAt));
  }

  void loadValues(StorageContainer storageContainer) {
    // Storage is read only while the in-memory access token is empty, so once loaded the fields
    // are not re-read from the container.
    if (TextUtils.isEmpty(accessToken)) {
      accessToken = storageContainer.get(storagePrefix + "access_token");
      refreshToken = storageContainer.get(storagePrefix + "refresh_token");
      tokenType = storageContainer.get(storagePrefix + "token_type");
      if (!TextUtils.isEmpty(accessToken)) {
        try {
          expiresAt = Long.parseLong(storageContainer.get(storagePrefix + "expires_at"));
        } catch (Throwable t) {
          // expiresAt keeps its previous value, which is 0 on a fresh instance, and isValid treats
          // that as expired.
          Logger.getGlobal().log("'Expires At' time was not found. "
              + "This is most likely an error with OAuth");
        }
      }
    }
  }

  public String getAccessToken() {
    return accessToken;
  }

  public String getAuthorizationHeader() {
    return getTokenType() + " " + getAccessToken();
  }

  public void setRefreshTokenUrl(String authUrl) {
    this.authUrl = authUrl;
  }

  public String getTokenType() {
    return tokenType;
  }

  public String getGrantType() {
    return grantType;
  }

  public String getAuthUrl() {
    return authUrl;
  }

  public Map<String, String> getHeader() {
    return header;
  }

  public String getStoragePrefix() {
    return storagePrefix;
  }

  public String getClientId() {
    return clientId;
  }

  public String getClientSecret() {
    return clientSecret;
  }

  public String getRefreshToken() {
    return refreshToken;
  }

  public String getScope() {
    return scope;
  }

  public long getExpiresAt() {
    return expiresAt;
  }

  public static Map<String, String> makeHeaderFromAuthCursor(Cursor c) {
    String tokenType = "";
    String authToken = "";
    Map<String, String> header = new HashMap<>();
    // Reads rows from the cursor's current position, with the key in column 0 and the value in
    // column 1, and a later matching row replaces an earlier one. If neither key appears, the
    // header value is a single space.
    while (c.moveToNext()) {
      String key = c.getString(0);
      if (key.equals("token_type")) {
        tokenType = c.getString(1);
      } else if (key.equals("access_token")) {
        authToken = c.getString(1);
      }
    }
    header.put("Authorization", tokenType + " " + authToken);
    return header;
  }
}
