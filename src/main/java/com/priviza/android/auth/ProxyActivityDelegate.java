/*
 * Forwards each lifecycle call to one delegate whose class name arrives in the arguments bundle
 * under "proxied". That delegate is made by AccessUtil.newInstance on the first call that needs
 * it, and it receives the same bundle. With no class name set, every call does nothing.
 */
package com.priviza.android.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.priviza.android.script.AccessUtil;

/**
 * A class that allows another delegate to be stashed when an activity is first
 * created, and done instantiating when this is done.
 */
public class ProxyActivityDelegate implements ActivityDelegate {
  public final static String KEY_PROXIED_CLASS_NAME = "proxied";

  protected Bundle arguments;
  protected String proxyClassName;
  protected ActivityDelegate proxy;

  protected ActivityDelegate getProxy() {
    // The delegate is created only once, so a later setArguments changes proxyClassName and
    // arguments but not an instance already made. A lifecycle call that comes before setArguments
    // finds no class name and forwards nothing.
    if (proxy == null && proxyClassName != null) {
      proxy = (ActivityDelegate) AccessUtil.newInstance(proxyClassName);
      if (arguments != null) {
        proxy.setArguments(arguments);
      }
    }
    return proxy;
  }

  @Override
  public void setArguments(Bundle arguments) {
    // A null bundle here throws NullPointerException. A bundle without the key leaves
    // proxyClassName null, so nothing is forwarded.
    proxyClassName = arguments.getString(KEY_PROXIED_CLASS_NAME);
    this.arguments = arguments;
  }

  @Override
  public void initialize(Activity activity,
                         ActivityDelegateCallback activityDelegateCallback) {
    ActivityDelegate proxy = getProxy();
    if (proxy != null) {
      proxy.initialize(activity, activityDelegateCallback);
    }
  }

  @Override
  public void onCreate(Activity activity, Bundle bundle) {
    ActivityDelegate proxy = getProxy();
    if (proxy != null) {
      proxy.onCreate(activity, bundle);
    }
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode,
                               int resultCode, Intent data) {
    ActivityDelegate proxy = getProxy();
    if (proxy != null) {
      proxy.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  @Override
  public void onStart(Activity activity) {
    ActivityDelegate proxy = getProxy();
    if (proxy != null) {
      proxy.onStart(activity);
    }
  }

  @Override
  public void onDestroy(Activity activity) {
    ActivityDelegate proxy = getProxy();
    if (proxy != null) {
      proxy.onDestroy(activity);
    }
  }
}
