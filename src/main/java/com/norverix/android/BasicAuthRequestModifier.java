/*
 * Adds an HTTP Basic authorization header to outgoing requests. onCreate must run before modify:
 * it reads username and password from the parameters bundle once and caches the encoded header,
 * which modify then attaches to every request builder.
 */
package com.norverix.android;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import com.priviza.android.data.RequestBuilder;
import com.priviza.android.data.RequestModifierImpl;
import com.priviza.android.net.RequestExecutor;

import java.io.UnsupportedEncodingException;

public class BasicAuthRequestModifier extends RequestModifierImpl {
  private String header;

  @Override
  public void onCreate(Context context, Bundle parameters) {
    String username = parameters.getString("username");
    String password = parameters.getString("password");
    try {
      String credentials = username + ":" + password;
      byte[] bytes = credentials.getBytes("utf-8");
      // NO_WRAP keeps the Base64 text on one line; for example "a:b" becomes "Basic YTpi".
      header = "Basic " + Base64.encodeToString(bytes, Base64.NO_WRAP);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void modify(RequestBuilder builder, RequestExecutor executor) {
    builder.addHeader("authorization", header);
  }
}
