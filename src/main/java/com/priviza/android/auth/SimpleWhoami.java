/*
 * Runs a whoami request against this page's URL. It sets that URL as the builder's base, builds
 * and executes the request, and wraps the page's getResponse view of the result in a
 * DataAccessorCursor. It returns null when the request reports an error.
 */
package com.priviza.android.auth;

import android.database.Cursor;

import com.priviza.android.data.Request;
import com.priviza.android.data.RequestBuilder;
import com.priviza.android.model.Page;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.DataAccessorCursor;
import com.priviza.android.net.RequestExecutor;
import com.priviza.android.net.RequestResult;

/**
 * Whoami query.
 */
public class SimpleWhoami extends Page implements Whoami<DataAccessor> {
  @Override
  public Cursor whoami(RequestExecutor requestExecutor, RequestBuilder requestBuilder) {
    requestBuilder.setBaseUrl(getUrl());
    Request req = requestBuilder.build();
    RequestResult<DataAccessor> result =
        requestExecutor.doRequest(req.getUrl(),
            req.getBody(), req.getHeaders(), req.getParameters());
    if (!result.isError()) {
      return new DataAccessorCursor(getResponse(result.getResult()));
    } else {
      return null;
    }
  }
}
