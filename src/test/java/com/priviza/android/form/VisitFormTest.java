/*
 * One Robolectric test drives the visit request form from the home drawer, with a LocalServer
 * running, location permission granted and a simulated GPS fix. It signs in through the
 * authentication provider, then submits an invalid form and checks that all six rule messages
 * appear in one dialog. It then fills the form validly and sends it three times, changing the
 * Form's type and format before each send. Finally it reads /visits.json with the same
 * Authorization header and checks that three visits were stored with equal fields and that at
 * least one carries the simulated coordinates.
 */
package com.priviza.android.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.norverix.android.R;
import com.norverix.android.VisitRequestActivity;
import com.norverix.android.directory.DirectoryActivity;
import com.priviza.extension.google.locations.LocationActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

import localserver.LocalServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The visit request form as a signed-in user opens it from the home drawer: its rules show their
 * messages, and a valid form is stored by the local server, sent as the form says (JSON, form
 * encoded, multipart), with the device's location that its modifier asks the location provider for.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitFormTest {

  @Test
  public void rulesShowTheirMessagesAndAValidFormIsStoredAsItsFormatSays() throws Exception {
    DirectoryActivity home = Robolectric.buildActivity(DirectoryActivity.class).setup().get();
    shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // The simulated fix at 48.85, 2.35 is what the stored latitude and longitude are compared with
    // at the end.
    shadowOf(home.getApplication().getSystemService(LocationManager.class)).simulateLocation(location(48.85, 2.35));
    String host = home.getString(R.string.local_server);
    LocalServer server = LocalServer.start(Uri.parse(host).getPort());
    try {
      // The header is kept for the final GET of the stored visits.
      String authorization = signIn(home);
      NavigationView drawer = home.findViewById(R.id.navigation);
      assertTrue(drawer.getMenu().performIdentifierAction(R.id.nav_visit, 0));
      Intent next = shadowOf(home).getNextStartedActivity();
      VisitRequestActivity visit = Robolectric.buildActivity(VisitRequestActivity.class, next).setup().get();
      settle();

      // Name, date, tour and rules are left empty, the end time precedes the start, and the return
      // date is not a date. The test expects one dialog listing every failing rule.
      text(visit, R.id.visit_from, "15:00");
      text(visit, R.id.visit_until, "14:00");
      text(visit, R.id.visit_return, "soon");
      visit.findViewById(R.id.send_visit).performClick();
      settle();
      String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
      for (String rule : new String[] {"Enter your name.", "Enter the date as YYYY-MM-DD.",
          "The visit must end after it starts (HH:MM).", "Choose a tour.", "Accept the visitor rules.",
          "Enter the return date as YYYY-MM-DD or leave it empty."}) {
        // The whole message is the assertion text, so a failure shows what the dialog did say.
        assertTrue(message, message.contains(rule));
      }

      text(visit, R.id.visitor_name, "Vera Lind");
      text(visit, R.id.visit_date, "2025-06-01");
      text(visit, R.id.visit_from, "10:00");
      text(visit, R.id.visit_until, "12:30");
      // An empty return date is valid; it is stored as an empty string.
      text(visit, R.id.visit_return, "");
      visit.findViewById(R.id.tour_audio).performClick();
      visit.findViewById(R.id.visit_rules).performClick();
      // Loader 0 of VisitRequestActivity is cast to FormLoader. Changing its form's type and
      // format changes how the next send encodes the visit.
      Form form = ((FormLoader) visit.getSupportLoaderManager().<FormBundle>getLoader(0)).getFormPage().form;
      // Each pair is a type and a format. Three sends give three stored visits, which is why the
      // visit count is compared with encodings.length.
      String[][] encodings = {{"urlencode", "json"}, {"urlencode", null}, {"multipart", null}};
      for (String[] encoding : encodings) {
        form.setType(encoding[0]);
        form.setFormat(encoding[1]);
        visit.findViewById(R.id.send_visit).performClick();
        // The identity comparison holds only on the first pass, the only send that starts
        // LocationActivity.
        if (encoding == encodings[0]) {
          // The first send's location query asks for the permission (LocationActivity).
          Intent location = null;
          // Polls at most 100 times at 20 ms for the started LocationActivity intent. Building and
          // setting up that activity lets the pending location query continue.
          for (int i = 0; i < 100 && location == null; i++) {
            Thread.sleep(20);
            location = shadowOf(visit).getNextStartedActivity();
          }
          Robolectric.buildActivity(LocationActivity.class, location).setup();
        }
        settle();
      }

      // The visits are read with the signed-in user's header.
      HttpURLConnection get = (HttpURLConnection) new URL(host + "/visits.json").openConnection();
      get.setRequestProperty("Authorization", authorization);
      JSONObject visits = new JSONObject(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
      assertEquals(encodings.length, visits.length());
      boolean located = false;
      for (Iterator<String> it = visits.keys(); it.hasNext(); ) {
        JSONObject stored = visits.getJSONObject(it.next());
        // TreeMap sorts the keys, so toString gives the fixed order that the expected string uses.
        Map<String, Object> fields = new TreeMap<>();
        for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
          String key = keys.next();
          fields.put(key, stored.get(key));
        }
        // The location is sent as parameters: in the URL, and in the body too when form encoded.
        Object latitude = fields.remove("latitude");
        Object longitude = fields.remove("longitude");
        // Both coordinates are removed first, so the remaining fields compare equal whatever
        // location a visit carries. located becomes true if any visit holds the fix as the strings
        // "48.85" and "2.35".
        located |= "48.85".equals(latitude) && "2.35".equals(longitude);
        // tour comes from the tour_audio choice, and rules_accepted from the checked visit_rules.
        assertEquals("{date=2025-06-01, from=10:00, name=Vera Lind, return_date=, rules_accepted=true,"
            + " tour=Audio tour, until=12:30}", fields.toString());
      }
      assertTrue(located);
    } finally {
      server.stop();
    }
  }

  /** Signs in through the authentication provider; answers the Authorization header it serves. */
  private static String signIn(DirectoryActivity home) throws Exception {
    // The verify query with auth_delegate=password signs in as vera; the second query reads the
    // header row. Column 1 is the header value alone, used as-is for the Authorization property.
    // Both queries run off the main thread while the loop idles the looper, and the extra settle
    // lets main-thread follow-ups of the sign-in finish.
    String authority = "content://" + home.getPackageName() + ".authentication";
    CompletableFuture<String> header = CompletableFuture.supplyAsync(() -> {
      home.getContentResolver().query(Uri.parse(authority
          + "/verify?auth_delegate=password&username=vera&password=summit"), null, null, null, null);
      Cursor row = home.getContentResolver().query(Uri.parse(authority + "?calling_component=test"),
          null, null, null, null);
      row.moveToFirst();
      return row.getString(1);
    });
    while (!header.isDone()) {
      settle();
    }
    settle();
    return header.get();
  }

  private static Location location(double latitude, double longitude) {
    // A GPS_PROVIDER fix stamped with the current time.
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setTime(System.currentTimeMillis());
    return location;
  }

  private static void text(VisitRequestActivity visit, int id, String text) {
    ((EditText) visit.findViewById(id)).setText(text);
  }

  /**
   * Forty rounds of idling plus a 50 ms sleep, about two seconds, so form submission and location
   * work can post their results.
   */
  private static void settle() throws InterruptedException {
    for (int i = 0; i < 40; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
  }
}
