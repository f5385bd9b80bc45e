/*
 * Robolectric tests that build actions the way a page spec declares them: an ActionInfo whose host
 * is the local server URL creates the action, a row with id 11 is fed to it, and a button event
 * fires it. Tests that need a reply first store a JSON document on a LocalServer with an HTTP PUT,
 * then poll the main looper until a dialog or a response appears. The server field is shared by
 * startServerWith and tearDown, so any server a test starts is stopped afterwards. The failure
 * tests check the message text of the error dialog that is shown.
 */
package com.priviza.android.action;

import static com.priviza.android.action.ActionSchemesTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.norverix.android.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dialog and network actions as a spec's {@code <action cls>} with the spec's host (the local
 * server) creates them, run by a tap; failures go to the error dialogs of res/xml/dialogs.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogAndNetworkActionsTest {
  /**
   * Each field is built fresh for every test by setUp; server stays null unless the test calls
   * startServerWith.
   */
  private AppCompatActivity activity;
  private Button button;
  private String host;
  private LocalServer server;

  @Before
  public void setUp() throws Exception {
    activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    button = new Button(activity);
    activity.setContentView(button);
    // The resource holds the base URL. Its port is where LocalServer listens, and the same string
    // is given to each action as its host, so relative URIs in actions reach that server.
    host = activity.getString(R.string.local_server);
  }

  @After
  public void tearDown() {
    // Only tests that called startServerWith have a server to stop.
    if (server != null) {
      server.stop();
    }
  }

  /**
   * Starts the server on the host URL's port and stores json at path with a PUT. It must run
   * before the action fires, so the action's request finds the document. The 200 assertion makes a
   * failed store fail here rather than at a later, less clear assertion.
   */
  private void startServerWith(String path, String json) throws Exception {
    server = LocalServer.start(Uri.parse(host).getPort());
    HttpURLConnection put = (HttpURLConnection) new URL(host + path).openConnection();
    put.setRequestMethod("PUT");
    put.setDoOutput(true);
    // Closing the stream ends the request body before getResponseCode reads the reply.
    try (OutputStream out = put.getOutputStream()) {
      out.write(json.getBytes(StandardCharsets.UTF_8));
    }
    assertEquals(200, put.getResponseCode());
  }

  /** As {@code <action cls="..." uri="..."><param .../></action>} of a page whose host is set. */
  private Action specAction(Class<?> cls, String uri, Bundle params) {
    // A null cls sets no class name; the app-link test relies on this with a custom-scheme URI.
    ActionInfo info = new ActionInfo();
    info.setCls(cls == null ? null : cls.getName());
    info.setUri(uri);
    info.setEventId("test");
    info.setBundle(params);
    info.setHost(host, null);
    // The action is cast to DataAware2 and given the one-column row id=11, which ${id}
    // placeholders in URIs and texts resolve against. For example, /reservations/${id}.json
    // becomes /reservations/11.json.
    Action action = info.createAction(activity);
    ((DataAware2) action).onDataReady(row("id", "11"));
    return action;
  }

  /**
   * Polls at most 200 times with 20 ms sleeps, about four seconds, and idles the main looper each
   * turn so posted callbacks run. On timeout it returns silently, and the caller's next assertion
   * fails.
   */
  private static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /**
   * Reads a TextView inside the dialog by id. An id absent from the dialog's layout gives a
   * NullPointerException.
   */
  private static String text(Dialog dialog, int id) {
    return ((TextView) dialog.findViewById(id)).getText().toString();
  }

  @Test
  public void dialogActionRequestsOnlyOnceConfirmed() throws Exception {
    startServerWith("/reservations/11.json", "{\"message\":\"Booked\"}");
    Bundle params = new Bundle();
    params.putString("title", "Book a visit?");
    params.putString("message", "Reserve place ${id}");
    params.putString("confirm", "Book");
    params.putString("cancel", "Not now");
    // The tap only shows the confirmation. The message's ${id} is filled from the row, and no
    // request or response exists until the positive button is pressed.
    DialogAction book = (DialogAction) specAction(DialogAction.class, "/reservations/${id}.json", params);
    book.onAction(new EventImpl(button));
    await(() -> ShadowDialog.getLatestDialog() != null);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Reserve place 11", text(dialog, android.R.id.message));
    assertNull(book.getResponse());

    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The response is parsed JSON; its "message" key holds the stored value.
    await(() -> book.getResponse() != null);
    assertEquals("Booked", book.getResponse().getAsString("message"));
  }

  @Test
  public void actionWithAlertAfterShowsTheMessageOfTheResponse() throws Exception {
    startServerWith("/reservations/11.json", "{\"reservation\":{\"message\":\"Booked for 3\"}}");
    Bundle params = new Bundle();
    // Title and confirm may also be string resource ids put as ints. message-success-key is a
    // dotted path into the response, so reservation.message picks "Booked for 3" from the nested
    // object.
    params.putInt("title", R.string.app_name);
    params.putInt("confirm", R.string.dialog_ok);
    params.putString("message-success-key", "reservation.message");
    specAction(ActionWithAlertAfter.class, "/reservations/${id}.json", params).onAction(new EventImpl(button));
    await(() -> ShadowDialog.getLatestDialog() != null);
    assertEquals("Booked for 3", text(ShadowDialog.getLatestDialog(), android.R.id.message));
  }

  @Test
  public void alertDialogActionFillsItsTextsFromTheRow() {
    Bundle params = new Bundle();
    params.putString("title", "Place ${id}");
    params.putString("message", "Opens at nine");
    params.putString("confirm", "OK");
    // With no URI the alert is shown during the tap itself, so no await is needed; the title's
    // ${id} becomes 11.
    specAction(AlertDialogAction.class, null, params).onAction(new EventImpl(button));
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("Opens at nine", text(dialog, android.R.id.message));
    assertEquals("Place 11", text(dialog, android.support.v7.appcompat.R.id.alertTitle));
  }

  @Test
  public void networkActionFailureShowsTheDialogOfItsErrorsSuperclass() throws Exception {
    // No server runs: the request fails with Volley's NoConnectionError, a VolleyError.
    specAction(NetworkAction.class, "/places/${id}.json", Bundle.EMPTY).onAction(new EventImpl(button));
    // The connection failure arrives asynchronously, so the test waits for the error dialog and
    // then checks its dialog_network_message text.
    await(() -> ShadowDialog.getLatestDialog() != null);
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertNotNull(dialog);
    assertEquals(activity.getString(R.string.dialog_network_message), text(dialog, android.R.id.message));
  }

  @Test
  public void appLinkThatNoAppOpensShowsTheDialogNamedByItsException() {
    // checkActivities(true) makes Robolectric throw ActivityNotFoundException when nothing
    // resolves an intent. The custom-scheme link therefore fails, and the dialog for that
    // exception appears during the tap.
    shadowOf(activity.getApplication()).checkActivities(true);
    specAction(null, "norverix-tickets://11", Bundle.EMPTY).onAction(new EventImpl(button));
    assertEquals(activity.getString(R.string.dialog_link_message),
        text(ShadowDialog.getLatestDialog(), android.R.id.message));
  }
}
