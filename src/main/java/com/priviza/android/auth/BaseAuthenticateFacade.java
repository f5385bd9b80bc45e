/*
 * Default AuthenticateFacade that supports nothing. onCreate reports completion to the callbacks
 * at once, passing this instance. The two checks answer false, the methods that return results
 * give null rather than an empty Result, and onDelete does nothing. Subclasses such as
 * Oauth2AuthenticateFacade override only the operations they handle and inherit these answers for
 * the rest.
 */
package com.priviza.android.auth;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.priviza.android.common.Result;
import com.priviza.android.db.StorageContainer;
import com.priviza.android.net.RequestExecutor;

public class BaseAuthenticateFacade implements AuthenticateFacade {
  @Override
  public void onCreate(Context context, Bundle bundle,
                       StorageContainer storageContainer,
                       AuthenticateCallbacks callbacks) {
     // Completion is signalled inside onCreate, so the callback runs before onCreate returns.
     // Oauth2AuthenticateFacade's override does its own setup first and then calls
     // creationCompleted.
     callbacks.creationCompleted(this);
  }

  @Override
  public boolean isPasswordCorrect(StorageContainer storageContainer,
                                   RequestExecutor requestExecutor,
                                   Uri uri) {
    return false;
  }

  @Override
  public boolean isValid(StorageContainer storageContainer,
                         RequestExecutor requestExecutor, Uri uri) {
    return false;
  }

  @Override
  public Result<Cursor> onAuthenticate(StorageContainer storageContainer,
                                       RequestExecutor requestExecutor,
                                       Uri uri) {
    // This default gives callers null, not a Result holding an error, so they have to check for
    // null.
    return null;
  }

  @Override
  public void onDelete(StorageContainer storageContainer,
                       RequestExecutor requestExecutor, Uri uri) {

  }

  @Override
  public Result<Cursor> register(StorageContainer storageContainer,
                                 RequestExecutor requestExecutor,
                                 Uri uri,
                                 ContentValues values) {
    return null;
  }

  @Override
  public Result<Cursor> update(StorageContainer storageContainer,
                               RequestExecutor requestExecutor,
                               Uri uri,
                               ContentValues values) {
    return null;
  }

  @Override
  public Cursor whoami(StorageContainer storageContainer,
                       RequestExecutor requestExecutor, Uri uri) {
    return null;
  }
}
