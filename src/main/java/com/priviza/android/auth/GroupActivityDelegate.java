/*
 * Passes every lifecycle call on to each delegate in delegateList, in list order. Only initialize
 * guards against failures, and it drops any delegate that throws there. An exception from any
 * other callback stops the delegates after it from being called.
 */
package com.priviza.android.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that links multiple activity delegates.
 *
 * A use case for this is if you have a set of delegates who all need to act on
 * each event.
 */
public class GroupActivityDelegate implements ActivityDelegate {
  /**
   * The list is package-private, so code in this package can add delegates, and list order is call
   * order.
   */
  List<ActivityDelegate> delegateList = new ArrayList<>();

  @Override
  public void setArguments(Bundle bundle) {
  }

  @Override
  public void initialize(Activity activity,
                         ActivityDelegateCallback activityDelegateCallback) {
    ActivityDelegate current = null;
    for (int i = 0; i < delegateList.size(); ++i) {
      try {
        current = delegateList.get(i);
        current.initialize(activity, activityDelegateCallback);
      } catch (Throwable e) {
        if (current != null) {
          delegateList.remove(current);
          // Stepping i back keeps the loop on the element that shifted into the removed slot. With
          // [A, B, C] and B throwing at i = 1, B is removed and i becomes 0. The increment then
          // makes it 1, so C is initialized next.
          i--;
        }
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onCreate(Activity activity, Bundle bundle) {
    for (ActivityDelegate current : delegateList) {
      current.onCreate(activity, bundle);
    }
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityDelegate current : delegateList) {
      current.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  @Override
  public void onStart(Activity activity) {
    for (ActivityDelegate current : delegateList) {
      current.onStart(activity);
    }
  }

  @Override
  public void onDestroy(Activity activity) {
    for (ActivityDelegate current : delegateList) {
      current.onDestroy(activity);
    }
  }
}
