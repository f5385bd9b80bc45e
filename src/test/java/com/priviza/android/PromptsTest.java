/*
 * Robolectric tests for the update prompt, permission requests and the calendar launcher. The
 * update tests start a LocalServer on the port of the R.string.local_server address, PUT a version
 * document to it with offerVersion19, and then wait for the resulting AlertDialog with
 * awaitDialog, which polls because the dialog appears only after the server's reply is handled.
 * Each server is stopped in finally, and the optional-update test also clears VersionControl's
 * static sCheckedThisSession flag by reflection so that later checks can run again. The permission
 * tests go through the PermissionChecker singleton and answer by calling
 * onRequestPermissionsResult directly, while listener records each outcome as "name granted" or
 * "name denied".
 */
package com.priviza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.norverix.android.R;
import com.norverix.android.directory.DirectoryActivity;
import com.priviza.android.permission.PermissionChecker;
import com.priviza.android.version.Version;
import com.priviza.android.version.VersionControl;
import com.priviza.android.version.VersionControlListener;
import com.priviza.android.view.CalendarActivityLauncher;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Update offer, permission requests and calendar events, as the app and its views start them. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

  private static AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
    // Waits at most 200 rounds of 20 ms plus an idle each for a dialog other than previous; on
    // timeout it still returns the latest dialog, which is previous or null, so the caller's next
    // assertion fails.
    for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == previous; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  /** Puts version 19 on the local server's version info, with these further fields. */
  private static void offerVersion19(String host, String fields) throws Exception {
    // The PUT replaces the version info the app will fetch; the body is the fixed fields followed
    // by the caller's, so fields must not be empty, because the fixed part ends with a comma.
    HttpURLConnection put = (HttpURLConnection) new URL(host + "/version.json").openConnection();
    put.setRequestMethod("PUT");
    put.setDoOutput(true);
    try (OutputStream out = put.getOutputStream()) {
      out.write(("{\"version_code\":19,\"title\":\"Update\",\"body\":\"A new version is out.\","
          + "\"confirm_button\":\"Update\"," + fields + "}").getBytes(StandardCharsets.UTF_8));
    }
    // Stops the test before any activity starts if the server refused the PUT.
    assertEquals(200, put.getResponseCode());
  }

  @Test
  public void requiredUpdateIsOfferedWithoutCancelOnEveryReturnToHome() throws Exception {
    // The one string serves both as the base URL for offerVersion19 and as the source of the port
    // to listen on.
    String host = RuntimeEnvironment.getApplication().getString(R.string.local_server);
    LocalServer server = LocalServer.start(Uri.parse(host).getPort());
    try {
      offerVersion19(host, "\"update_required\":true,\"store_link\":\"https://store.example/norverix\"");

      // Nothing is checked explicitly: the dialog awaited next must come from setting up the home
      // activity.
      ActivityController<DirectoryActivity> home = Robolectric.buildActivity(DirectoryActivity.class).setup();
      AlertDialog update = awaitDialog(null);
      // A required update can be neither dismissed with back nor cancelled: it is not cancelable
      // and its negative button is GONE.
      assertFalse(shadowOf(update).isCancelable());
      assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
      update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      // The store intent is read from the application's shadow, and it must carry the store link
      // from the PUT as its data.
      Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, store.getAction());
      assertEquals("https://store.example/norverix", store.getDataString());

      // Pausing and resuming stands for returning to home; a new dialog instance proves that the
      // required offer is made again on each return.
      home.pause().resume();
      assertNotSame(update, awaitDialog(update));
    } finally {
      server.stop();
    }
  }

  @Test
  public void declinedOptionalUpdateTellsItsListenerOnce() throws Exception {
    String host = RuntimeEnvironment.getApplication().getString(R.string.local_server);
    LocalServer server = LocalServer.start(Uri.parse(host).getPort());
    try {
      offerVersion19(host, "\"cancel_button\":\"Later\",\"update_required\":false");
      // A plain AppCompatActivity hosts the dialog, so only VersionControl, not the home screen,
      // produces it.
      AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
      List<String> told = new ArrayList<>();
      // The status callback is ignored; only dismissals are recorded, to count them.
      new VersionControl().forceCheck(activity, activity.getString(R.string.version_info_url), 0,
          new VersionControlListener() {
            @Override
            public void onVersionStatusReceived(int status) {
            }

            @Override
            public void onVersionDialogDismiss(Version version) {
              told.add("dismissed");
            }
          });
      awaitDialog(null).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      // Exactly one entry: a second dismissal callback for the single "Later" tap would fail this.
      assertEquals(Arrays.asList("dismissed"), told);
    } finally {
      server.stop();
      // Reset in finally so that later tests in the run do not see the session as already checked,
      // even when an assertion above failed.
      Field checked = VersionControl.class.getDeclaredField("sCheckedThisSession");
      checked.setAccessible(true);
      checked.set(null, false);
    }
  }

  @Test
  public void viewAsksForCameraThroughAHeadlessFragmentAndOtherPermissionsAreDenied() {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    View view = new View(activity);
    // The checker is given a view, so that view must be attached to an activity for the request to
    // reach it.
    activity.setContentView(view);
    List<String> outcomes = new ArrayList<>();
    PermissionChecker.getInstance().requestIfNecessary(view, Manifest.permission.CAMERA, false, 0, listener(outcomes, "camera"));
    shadowOf(Looper.getMainLooper()).idle();
    // The shadow records the request made on the activity through the headless fragment, including
    // its request code.
    ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
    assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
    // Answering with the recorded code and permissions delivers "camera granted" to the first
    // listener.
    activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED});

    // RECORD_AUDIO gets no answer from the test at all, yet after idling the listener must already
    // have heard "audio denied".
    PermissionChecker.getInstance().requestIfNecessary(view, Manifest.permission.RECORD_AUDIO, false, 0, listener(outcomes, "audio"));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("camera granted", "audio denied"), outcomes);
  }

  /** The asking screen is rebuilt (say, turned) while the request is open: one answer, asked once. */
  @Test
  public void requestOpenAcrossRecreationIsAskedAndAnsweredOnce() {
    // The controller is kept so that the screen can be recreated mid-request.
    ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
    View view = new View(screen.get());
    screen.get().setContentView(view);
    List<String> outcomes = new ArrayList<>();
    PermissionChecker.getInstance().requestIfNecessary(view, Manifest.permission.CAMERA, false, 0, listener(outcomes, "camera"));
    shadowOf(Looper.getMainLooper()).idle();
    // The request is captured on the first activity and answered below on the one recreate builds.
    ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
    screen.recreate();
    shadowOf(Looper.getMainLooper()).idle();
    screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED});
    // One entry only: the answer must be neither lost with the old screen nor delivered twice.
    assertEquals(Arrays.asList("camera granted"), outcomes);
  }

  /**
   * Each callback appends the name and outcome, so the list shows both the order and the count of
   * answers.
   */
  private static PermissionChecker.OnPermissionListener listener(List<String> outcomes, String name) {
    return new PermissionChecker.OnPermissionListener() {
      @Override
      public void onGranted() {
        outcomes.add(name + " granted");
      }

      @Override
      public void onDenied() {
        outcomes.add(name + " denied");
      }
    };
  }

  @Test
  public void calendarLauncherOnAViewAddsTheEventThroughTheCalendarIntent() {
    AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    View view = new View(activity);
    activity.setContentView(view);
    view.setOnClickListener(new CalendarActivityLauncher().setTitle("Rooftop tour")
        .setEventLocation("Summit deck").setStartTime(2025, 5, 1, 18, 0).setEndTime(2025, 5, 1, 19, 0));
    view.performClick();
    // The launcher starts its intent for a result, so it is read with
    // getNextStartedActivityForResult; the start and end times are set but not checked.
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_INSERT, started.intent.getAction());
    assertEquals(Events.CONTENT_URI, started.intent.getData());
    assertEquals("Rooftop tour", started.intent.getStringExtra(Events.TITLE));
    assertEquals("Summit deck", started.intent.getStringExtra(Events.EVENT_LOCATION));
  }
}
