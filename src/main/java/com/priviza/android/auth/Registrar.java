package com.priviza.android.auth;

import android.database.Cursor;

import com.priviza.android.common.Result;
import com.priviza.android.net.RequestExecutor;

/**
 * Interface for classes that can register a user, given credentials.
 */
public interface Registrar {
  Result<Cursor> register(RequestExecutor requestExecutor, String credentials);
}
