/*
 * Queries the location content provider from a daemon thread through a FutureTask. Meanwhile the
 * main thread picks up the LocationActivity the query starts and drives the main looper. The
 * answer is read through MapCursorUtil.toMap. With fine location granted, the answer is the
 * simulated fix, and a newer fix notifies the provider's base URI. With the permission denied, the
 * answer is the latitude and longitude passed in the query URI.
 */
package com.priviza.extension.google.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.priviza.android.util.MapCursorUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The location provider as a spec modifier with src ${PACKAGE_NAME}.location queries it: the
 * query blocks on its own thread while LocationActivity runs on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {

  /**
   * The latitude and longitude in the query are the caller's fallback, which is expected back when
   * permission is denied.
   */
  private static final Uri URI = Uri.parse("content://com.norverix.android.location?latitude=1.5&longitude=2.5");
  private Application app;

  @Before
  @After
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // The integration is a process-wide singleton that outlives each test's application: reset
    // before and after, so that no test before or after sees another's grant or denial.
    ((LifecycleAwareLocationIntegration) LocationDelegation.getInstance()).reset();
    // Clears the cached last fix by reflection, so a fix from one test cannot answer the next
    // test's query.
    ReflectionHelpers.setField(LocationDelegation.getInstance(), "mLastLocation", null);
  }

  @Test
  public void queryAnswersTheDeviceLocationAndNotifiesNewFixes() throws Exception {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    LocationManager manager = app.getSystemService(LocationManager.class);
    // The fix is simulated before the query starts.
    shadowOf(manager).simulateLocation(fix(48.85, 2.35, 0));

    // The query blocks, so it runs on its own thread and leaves the main thread free to run
    // LocationActivity.
    FutureTask<Cursor> query = startQuery();
    LocationActivity activity = launchLocationActivity();
    // Running the main looper lets the activity deliver the fix and finish, which is what unblocks
    // the query.
    shadowOf(Looper.getMainLooper()).idle();

    // Waits at most five seconds; a TimeoutException there means the query never got an answer.
    Map<String, String> location = MapCursorUtil.toMap(query.get(5, TimeUnit.SECONDS));
    assertEquals("48.85", location.get("latitude"));
    assertEquals("2.35", location.get("longitude"));
    assertTrue(activity.isFinishing());

    // Notifications so far, to compare against after the newer fix.
    long notified = notifications();
    // A time one hour ahead makes this fix newer than the first.
    shadowOf(manager).simulateLocation(fix(48.90, 2.40, TimeUnit.HOURS.toMillis(1)));
    shadowOf(Looper.getMainLooper()).idle();
    // Exactly one more notification on the base URI is expected. A fresh query then returns
    // "48.9", because the double 48.90 prints without its trailing zero.
    assertEquals(notified + 1, notifications());
    assertEquals("48.9", MapCursorUtil.toMap(app.getContentResolver().query(URI, null, null, null, null)).get("latitude"));
  }

  @Test
  public void deniedPermissionEndsTheQueryWithTheCallersFallback() throws Exception {
    FutureTask<Cursor> query = startQuery();
    LocationActivity activity = launchLocationActivity();
    // Nothing was granted in this test, so the activity is expected to have asked for fine
    // location.
    String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
    // The result is delivered by hand with the recorded request code, as the system would after
    // the user declines.
    activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
        asked, new int[] {PackageManager.PERMISSION_DENIED});

    Map<String, String> location = MapCursorUtil.toMap(query.get(5, TimeUnit.SECONDS));
    // The caller's 1.5 and 2.5 from the URI come back as the answer.
    assertEquals("1.5", location.get("latitude"));
    assertEquals("2.5", location.get("longitude"));
    assertTrue(activity.isFinishing());
  }

  private static Location fix(double latitude, double longitude, long time) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    // Offsets the fix time from now; an offset of 0 gives the current time.
    location.setTime(System.currentTimeMillis() + time);
    return location;
  }

  private long notifications() {
    // Counts only notifications on the provider's base URI, which has no query parameters.
    return shadowOf(app.getContentResolver()).getNotifiedUris().stream()
        .filter(n -> n.uri.equals(Uri.parse("content://com.norverix.android.location"))).count();
  }

  private FutureTask<Cursor> startQuery() {
    FutureTask<Cursor> query = new FutureTask<>(() -> app.getContentResolver().query(URI, null, null, null, null));
    Thread thread = new Thread(query);
    // As a daemon, the thread does not keep the JVM alive if a query never returns.
    thread.setDaemon(true);
    thread.start();
    return query;
  }

  /** The provider starts LocationActivity from its thread; Robolectric records the intent. */
  private LocationActivity launchLocationActivity() throws InterruptedException {
    Intent intent = null;
    // Polls up to 500 times, 10 ms apart (about five seconds), for the activity start recorded
    // from the provider's thread. If none arrives, intent stays null and the next line throws
    // NullPointerException.
    for (int i = 0; i < 500 && intent == null; i++) {
      Thread.sleep(10);
      intent = shadowOf(app).getNextStartedActivity();
    }
    assertEquals(LocationActivity.class.getName(), intent.getComponent().getClassName());
    // The recorded intent only notes the start; here the activity is actually created with that
    // intent and taken through its lifecycle.
    return Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
  }
}
