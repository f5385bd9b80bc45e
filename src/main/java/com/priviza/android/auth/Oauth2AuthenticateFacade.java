/*
 * Authenticates through one OAuth2Token configured from the creation bundle. onAuthenticate
 * requests a new token only when none is in memory or storage. It uses the password grant with the
 * username and password query parameters of the given Uri, or otherwise sends a request carrying
 * only the token's header. A token already held is checked or refreshed through isValid instead. A
 * success comes back as a one-entry cursor whose Authorization value is the token type and access
 * token. onCreate must run first, since the token URL, grant type and header come from its bundle.
 */
package com.priviza.android.auth;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.priviza.android.common.Result;
import com.priviza.android.db.StorageContainer;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.RequestExecutor;
import com.priviza.android.net.RequestResult;
import com.priviza.android.util.CursorUtil;
import com.priviza.android.util.MapCursorUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Facade for Oauth 2 authentication.
 */
public class Oauth2AuthenticateFacade extends BaseAuthenticateFacade {

  private OAuth2Token token = new OAuth2Token();

  @Override
  public void onCreate(Context context, Bundle bundle, StorageContainer storageContainer, AuthenticateCallbacks authenticateCallbacks) {
    token.onCreate(bundle);
    authenticateCallbacks.creationCompleted(this);
  }

  @Override
  public Result<Cursor> onAuthenticate(StorageContainer storageContainer, RequestExecutor requestExecutor, Uri uri) {
    Result<Cursor> result = new Result<>();
    // A token stored by an earlier run is read first, so it is used instead of a new login.
    token.loadValues(storageContainer);
    if (TextUtils.isEmpty(token.getAccessToken())) {
      RequestResult<DataAccessor> serializationRequestResult;
      if ("password".equals(token.getGrantType())) {
        String uname = uri.getQueryParameter("username");
        String password = uri.getQueryParameter("password");
        // The grant travels form-encoded in the POST body, so the password stays out of the URL.
        Map<String, String> form = new HashMap<>();
        form.put("grant_type", "password");
        form.put("username", uname);
        form.put("password", password);
        serializationRequestResult = requestExecutor.doFormRequest(token.getAuthUrl(), form, token.getHeader());
      } else {
        // Any grant type other than "password" takes this path, including a missing one.
        serializationRequestResult = requestExecutor.doRequest(token.getAuthUrl(), null, token.getHeader(), Collections.<String, String>emptyMap());
      }
      // A null request result leaves the returned Result with neither a value nor an error set.
      if (serializationRequestResult != null) {
        if (!serializationRequestResult.isError()) {
          DataAccessor result1 = serializationRequestResult.getResult();
          token.store(storageContainer, result1);
          result.setResult(MapCursorUtil.buildMap("Authorization", token.getTokenType() + " " + token.getAccessToken()));
        } else {
          result.setError(new AuthError(serializationRequestResult.getError().getMessage()));
        }
      }
    } else {
      // isValid may send a refresh request here, and if that fails it clears the stored token, so
      // the next call starts a fresh login.
      if (isValid(storageContainer, requestExecutor, uri)) {
        result.setResult(MapCursorUtil.buildMap("Authorization", token.getTokenType() + " " + token.getAccessToken()));
      } else {
        result.setError(new AuthError("Error Authenticating"));
      }
    }
    return result;
  }

  @Override
  public void onDelete(StorageContainer storageContainer, RequestExecutor requestExecutor, Uri uri) {
    token.clear(storageContainer, requestExecutor);
  }

  @Override
  public Cursor whoami(StorageContainer storageContainer, RequestExecutor requestExecutor, Uri uri) {
    // whoami, register and update do no work here. whoami yields an empty cursor, and the other
    // two return an empty Result instead of the base class's null.
    return CursorUtil.emptyCursor();
  }

  @Override
  public Result<Cursor> register(StorageContainer storageContainer,
                                 RequestExecutor requestExecutor, Uri uri, ContentValues values) {
    return new Result<>();
  }

  @Override
  public Result<Cursor> update(StorageContainer storageContainer,
                               RequestExecutor requestExecutor, Uri uri,
                               ContentValues values) {
    return new Result<>();
  }

  @Override
  public boolean isValid(StorageContainer storageContainer,
                         RequestExecutor requestExecutor,
                         Uri uri) {
    // The Uri is not used; validity depends only on the stored token and a possible refresh.
    return token.isValid(storageContainer, requestExecutor);
  }
}
