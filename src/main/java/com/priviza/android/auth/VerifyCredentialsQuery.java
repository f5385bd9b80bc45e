/*
 * Asynchronous query on the "authentication/verify" URI built by UriUtil.make. Its setCredentials
 * swaps in a URI that carries the login details.
 */
package com.priviza.android.auth;

import android.content.Context;
import android.net.Uri;

import com.priviza.android.content.AsyncQuery;
import com.priviza.android.cursor.BasicReader;
import com.priviza.android.util.UriUtil;

/**
 * A query that will verify credentials.
 */
public class VerifyCredentialsQuery<T extends BasicReader> extends AsyncQuery<T> {
  private Uri baseUri;

  public static VerifyCredentialsQuery<BasicReader> createFromContext(Context c) {
    BasicReader reader = new BasicReader(true);
    return new VerifyCredentialsQuery<>(c, reader);
  }

  public VerifyCredentialsQuery(Context c, T reader) {
    this(c, UriUtil.make(c, "authentication/verify"), reader);
  }

  public VerifyCredentialsQuery(Context c, Uri uri, T reader) {
    super(c, uri, reader);
    this.baseUri = uri;
  }

  public void setCredentials(String username, String password) {
    // Starting from baseUri each time keeps earlier credentials from piling up. Uri.Builder puts
    // the added "ssma" segment before the query, giving
    // .../verify/ssma?username=…&password=…&type=password#query.
    Uri.Builder builder = baseUri.buildUpon();
    setUri(builder.appendQueryParameter("username", username)
        .appendQueryParameter("password", password)
        .appendQueryParameter("type", "password")
        .appendPath("ssma").fragment("query").build());
  }
}
