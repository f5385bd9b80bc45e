/*
 * One end-to-end Robolectric test drives sign-in through the UI against a LocalServer. The
 * drawer's sign-in item starts AuthActivity; a wrong password shows an error dialog, and the right
 * one finishes the activity and adds a sign-out item. The test then reads the Authorization header
 * from the app's authentication content provider twice, more than a second apart, to see the token
 * replaced, and reads the profile before signing out. Provider queries run off the main thread
 * through inBackground, while the test thread keeps idling the main looper with settle so work
 * posted there can finish.
 */
package com.priviza.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.norverix.android.R;
import com.norverix.android.directory.DirectoryActivity;
import com.priviza.android.coreux.AuthActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CompletableFuture;

import localserver.LocalServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign-in as a user reaches it: the home drawer's Sign in opens AuthActivity, whose form signs in
 * by the OAuth2 password grant at the local server's stand-in; the drawer follows the state, the
 * provider serves a refreshed Authorization header once the token expired, and Sign out ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

  @Test
  public void signInFromTheDrawerRefreshesItsTokenAndSignsOut() throws Exception {
    DirectoryActivity home = Robolectric.buildActivity(DirectoryActivity.class).setup().get();
    String host = home.getString(R.string.local_server);
    // The server listens on the port of the host URL the app itself uses.
    LocalServer server = LocalServer.start(Uri.parse(host).getPort());
    try {
      // Tokens of the stand-in now live one second.
      HttpURLConnection put = (HttpURLConnection) new URL(host + "/oauth/expires_in.json").openConnection();
      put.setRequestMethod("PUT");
      put.setDoOutput(true);
      try (OutputStream out = put.getOutputStream()) {
        out.write("1".getBytes());
      }
      // The short token lifetime must be stored before sign-in, or the refresh check below has
      // nothing to observe.
      assertEquals(200, put.getResponseCode());
      settle();
      // The same Menu object is checked after each step, so these assertions rely on the drawer
      // changing its items in place. Before sign-in there is no sign-out item.
      Menu drawer = ((NavigationView) home.findViewById(R.id.navigation)).getMenu();
      assertNull(drawer.findItem(R.id.nav_sign_out));
      assertTrue(drawer.performIdentifierAction(R.id.nav_sign_in, 0));
      // start fails unless the intent the drawer fired names AuthActivity.
      AuthActivity signIn = start(shadowOf(home).getNextStartedActivity(), AuthActivity.class);

      ((EditText) signIn.findViewById(R.id.username)).setText("vera");
      ((EditText) signIn.findViewById(R.id.password)).setText("wrong");
      signIn.findViewById(R.id.sign_in).performClick();
      settle();
      // A wrong password shows the sign-in error dialog and leaves the drawer signed out.
      assertEquals(home.getString(R.string.dialog_sign_in_message),
          ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
      assertNull(drawer.findItem(R.id.nav_sign_out));

      ((EditText) signIn.findViewById(R.id.password)).setText("summit");
      signIn.findViewById(R.id.sign_in).performClick();
      settle();
      // A successful sign-in finishes AuthActivity and adds the sign-out item.
      assertTrue(signIn.isFinishing());
      assertNotNull(drawer.findItem(R.id.nav_sign_out));

      // With a one-second lifetime, the 1000 ms sleep lets the first token expire, so the second
      // read must return a different bearer header.
      String first = inBackground(() -> authorization(home));
      Thread.sleep(1000);
      String refreshed = inBackground(() -> authorization(home));
      assertTrue(refreshed.startsWith("Authorization: Bearer "));
      assertNotEquals(first, refreshed);
      // The profile is served by the provider's /profile path as a row with a name column.
      assertEquals("Vera Lind", inBackground(() -> {
        Cursor profile = home.getContentResolver().query(Uri.parse("content://" + home.getPackageName()
            + ".authentication/profile"), null, null, null, null);
        profile.moveToFirst();
        return profile.getString(profile.getColumnIndex("name"));
      }));

      // Signing out swaps the drawer back to sign-in, and the next recorded started activity is
      // AuthActivity.
      assertTrue(drawer.performIdentifierAction(R.id.nav_sign_out, 0));
      settle();
      assertNull(drawer.findItem(R.id.nav_sign_out));
      assertNotNull(drawer.findItem(R.id.nav_sign_in));
      assertEquals(AuthActivity.class.getName(),
          shadowOf(home.getApplication()).getNextStartedActivity().getComponent().getClassName());
    } finally {
      // The server is stopped even when an assertion fails.
      server.stop();
    }
  }

  /** The header the provider serves to a request modifier with src <pkg>.authentication. */
  private static String authorization(Activity activity) {
    // Queries the provider with calling_component set to the activity's class name. Columns 0 and
    // 1 of the first row are the header name and value, joined as "Name: value".
    Cursor row = activity.getContentResolver().query(Uri.parse("content://" + activity.getPackageName()
        + ".authentication?calling_component=" + activity.getClass().getName()), null, null, null, null);
    row.moveToFirst();
    return row.getString(0) + ": " + row.getString(1);
  }

  /**
   * Runs query on the common pool. Robolectric's main looper only advances when the test thread
   * idles it, so the loop keeps idling until the future completes. get then returns the value or
   * rethrows a failure wrapped in ExecutionException.
   */
  private static <T> T inBackground(java.util.function.Supplier<T> query) throws Exception {
    CompletableFuture<T> result = CompletableFuture.supplyAsync(query);
    while (!result.isDone()) {
      settle();
    }
    return result.get();
  }

  private static <T extends Activity> T start(Intent intent, Class<T> cls) throws Exception {
    // The intent must name cls before the activity is built from it.
    assertEquals(cls.getName(), intent.getComponent().getClassName());
    T activity = Robolectric.buildActivity(cls, intent).setup().get();
    settle();
    return activity;
  }

  /**
   * Forty rounds of idling plus a 50 ms sleep, about two seconds, give background work time to
   * post its results to the main thread.
   */
  private static void settle() throws InterruptedException {
    for (int i = 0; i < 40; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
  }
}
