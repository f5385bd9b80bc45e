/*
 * Checks that an app action and a screen change end up on the FirebaseAnalytics instance, whose
 * logged events and current screen name the tests read back. The first test drives
 * ShowChromeTabAction through initialize, data and action on a one-row cursor. The second makes
 * the analytics content provider exist before a Layout reports its screen.
 */
package com.norverix.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norverix.android.actions.ShowChromeTabAction;
import com.priviza.android.action.EventImpl;
import com.priviza.android.bind.Layout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Analytics through the manifest's AnalyticsProvider and @xml/analytics to FirebaseAnalyticsSender.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

  @Test
  public void websiteTapReachesFirebaseWithItsParameters() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    ShowChromeTabAction action = new ShowChromeTabAction();
    // Only the activity is given; the other initialization arguments are null.
    action.onInitialize(activity, null, null);
    // One row of place data; its website value comes back as content_type in the logged event.
    MatrixCursor place = new MatrixCursor(new String[] {"id", "title", "label", "website"});
    place.addRow(new Object[] {"11", "Museum", "Website", "https://museum.example/"});
    action.onDataReady(place);
    // An event without a fragment stands for a tap on the website action.
    action.onAction(new EventImpl(activity, (Fragment) null, null));

    List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
    // Exactly one event, so nothing else was logged on the way.
    assertEquals(1, events.size());
    assertEquals("view_website", events.get(0).getName());
    Bundle params = events.get(0).getParams();
    assertEquals("11", params.getString("item_id"));
    assertEquals("Museum", params.getString("item_name"));
    // The URL travels in content_type.
    assertEquals("https://museum.example/", params.getString("content_type"));
  }

  @Test
  public void layoutScreenViewReachesSetCurrentScreen() {
    // On a device the manifest's providers start with the app; Robolectric makes them on first use.
    ShadowContentResolver.getProvider(Uri.parse("content://com.norverix.android.analytics"));
    Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    Layout layout = new Layout();
    // The screen id detail comes out as the screen name Detail, asserted below.
    layout.setScreenId("detail");
    layout.sendScreenView(activity);

    assertEquals("Detail", FirebaseAnalytics.getInstance(activity).getCurrentScreenName());
  }
}
