package com.priviza.android.auth;

import android.database.Cursor;

import com.priviza.android.data.RequestBuilder;
import com.priviza.android.net.RequestExecutor;

/**
 * An interface that attempts to run all the queries necessary to execute
 * a whoami command.
 */
public interface Whoami<T> {
  Cursor whoami(RequestExecutor requestExecutor,
                RequestBuilder requestBuilder);
}
