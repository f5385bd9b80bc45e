/*
 * Asynchronous query on the "authentication/profile" URI from UriUtil.make. The one-argument
 * constructor supplies a BasicReader(true), cast to T without a runtime check.
 */
package com.priviza.android.auth;

import android.content.Context;

import com.priviza.android.content.AsyncQuery;
import com.priviza.android.cursor.BasicReader;
import com.priviza.android.util.UriUtil;

/**
 * Whoami query.
 */
public class WhoamiQuery<T extends BasicReader> extends AsyncQuery<T> {

  public WhoamiQuery(Context c, T reader) {
    super(c, UriUtil.make(c, "authentication/profile"), reader);
  }

  public WhoamiQuery(Context c) {
    super(c, UriUtil.make(c, "authentication/profile"),
        (T) new BasicReader(true));
  }
}
