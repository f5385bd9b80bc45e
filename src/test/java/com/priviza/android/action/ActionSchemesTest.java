/*
 * Each test builds an Action for one URI scheme and fires it with tap, which hands it an EventImpl
 * wrapping the button from setUp; the outcome is read back from the activity's started intents,
 * the content resolver, local broadcasts or the fragment manager. specAction builds through
 * ActionInfo.createAction as a parsed spec does, while Layout.createAction and ListenerInstaller
 * cover the view-attribute and group paths. Placeholders such as ${query} are filled from a
 * one-row cursor handed to onDataReady before the tap.
 */
package com.priviza.android.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;

import com.norverix.android.R;
import com.norverix.android.directory.HistoryActivity;
import com.priviza.android.bind.Layout;
import com.priviza.android.coreux.PageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Actions by URI scheme, created as a spec's {@code <action uri>} (ActionInfo) or a view's
 * {@code action="uri"} (Layout) creates them, run by a tap on a view of an activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionSchemesTest {
  private AppCompatActivity activity;
  private Button button;

  @Before
  public void setUp() {
    // A fresh activity and button for each test, so started intents and fragments do not carry
    // over.
    activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    button = new Button(activity);
    // The group test keys its children by this id, so the tapped view must carry it.
    button.setId(R.id.search_button);
    activity.setContentView(button);
  }

  /** As a spec's {@code <action uri="..."><param .../></action>}. */
  private Action specAction(String uri, Bundle params) {
    ActionInfo info = new ActionInfo();
    info.setUri(uri);
    info.setEventId("test");
    info.setBundle(params);
    // The params bundle goes in as the action's extras; the event id is fixed for every test.
    return info.createAction(activity);
  }

  private void tap(Action action) {
    // The button is the event's view, which the group action uses to pick a child.
    action.onAction(new EventImpl(button));
  }

  /** A one-row cursor positioned on its row, as the bound row of a view. */
  static Cursor row(String column, String value) {
    MatrixCursor cursor = new MatrixCursor(new String[] {column});
    cursor.addRow(new Object[] {value});
    // Without moveToFirst the cursor sits before its row and a get call throws.
    cursor.moveToFirst();
    return cursor;
  }

  private static Bundle params(Object... keysAndValues) {
    Bundle bundle = new Bundle();
    // Keys and values come in pairs: an odd count throws ArrayIndexOutOfBoundsException. Integers
    // go in with putInt and every other value is cast to String, so params("container",
    // android.R.id.content, "type", "toggle") gives an int and a string.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      Object value = keysAndValues[i + 1];
      if (value instanceof Integer) {
        bundle.putInt((String) keysAndValues[i], (Integer) value);
      } else {
        bundle.putString((String) keysAndValues[i], (String) value);
      }
    }
    return bundle;
  }

  @Test
  public void activityUriStartsTheActivityWithFlagsAndExtras() {
    // The path segment clear_top must become FLAG_ACTIVITY_CLEAR_TOP, the query from=home a string
    // extra, and the params bundle the "published_fields" bundle extra.
    tap(specAction("activity://" + HistoryActivity.class.getName() + "/clear_top?from=home", params("anim", "s")));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(HistoryActivity.class.getName(), started.getComponent().getClassName());
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    assertEquals("home", started.getStringExtra("from"));
    assertNotNull(started.getBundleExtra("published_fields"));
  }

  @Test
  public void contentUriDeletesTheRecentSearchNamedByTheRow() throws Exception {
    Uri suggestions = Uri.parse("content://com.norverix.android.directory/suggestions?q=museum");
    // Seeds the recent search that the action is expected to delete.
    activity.getContentResolver().insert(suggestions, null);
    Action delete = specAction("content://com.norverix.android.directory/suggestions/delete?q=${query}", Bundle.EMPTY);
    ((DataAware2) delete).onDataReady(row("query", "museum"));
    tap(delete);
    // The delete happens asynchronously; polls up to 100 times 20 ms until some change
    // notification has been sent.
    for (int i = 0; i < 100 && shadowOf(activity.getContentResolver()).getNotifiedUris().isEmpty(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Deleting the same suggestion again removes no rows, so the action already removed it.
    assertEquals(0, activity.getContentResolver().delete(suggestions, null, null));
  }

  @Test
  public void broadcastUriOnAViewSendsALocalBroadcast() {
    List<Intent> received = new ArrayList<>();
    LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        received.add(intent);
      }
    }, new IntentFilter("com.norverix.android.REFRESH"));
    tap(new Layout().createAction("broadcast://com.norverix.android.REFRESH", activity, null, "refresh", button));
    // LocalBroadcastManager delivers on the main looper, so the receiver runs only once it is
    // idled.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, received.size());
  }

  @Test
  public void fragmentUriTogglesTheFragmentInItsContainer() {
    // The container id goes in as an int; the first tap adds the fragment there, the second
    // removes it.
    Action toggle = specAction("fragment://android.support.v4.app.Fragment",
        params("container", android.R.id.content, "type", "toggle"));
    tap(toggle);
    // Fragment commits are asynchronous, so they are run before the container is checked.
    activity.getSupportFragmentManager().executePendingTransactions();
    assertNotNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
    tap(toggle);
    activity.getSupportFragmentManager().executePendingTransactions();
    assertNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
  }

  @Test
  public void intentUriOpensAChooserWithExtrasFromTheRow() {
    Action share = specAction("intent://android.intent.action.SEND",
        params("chooser-title", "Share", "type", "text/plain", Intent.EXTRA_TEXT, "Visit ${title}"));
    ((DataAware2) share).onDataReady(row("title", "Museum"));
    tap(share);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps the real SEND intent as its EXTRA_INTENT.
    Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, shared.getAction());
    assertEquals("Visit Museum", shared.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void pageUriOpensPageActivityOnTheNamedPage() {
    // The host must map to R.xml.place_index as the spec resource, and the part after # to the
    // page name.
    tap(specAction("page://place_index#place_index", Bundle.EMPTY));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(PageActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(R.xml.place_index, started.getIntExtra("com.priviza.spec_res_id", 0));
    assertEquals("place_index", started.getStringExtra("com.priviza.page_name"));
  }

  @Test
  public void otherSchemesOpenAsAppLinks() {
    // The URL is passed on unchanged as the data, while its clear_top=true query still yields the
    // flag.
    tap(specAction("https://museum.example/tickets?clear_top=true", Bundle.EMPTY));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("https://museum.example/tickets?clear_top=true", started.getDataString());
    // An exact match: CLEAR_TOP must be the only flag set.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
  }

  @Test
  public void actionGroupRunsTheChildKeyedByTheTappedView() {
    // Children are keyed by view id; the group runs the child whose key matches the tapped view's
    // id.
    Map<Object, ActionInfo> children = new HashMap<>();
    ActionInfo history = new ActionInfo();
    history.setUri("activity://" + HistoryActivity.class.getName());
    children.put(R.id.search_button, history);
    ActionInfo other = new ActionInfo();
    other.setUri("page://place_index#place_index");
    children.put(R.id.history_button, other);
    ActionInfo group = new ActionInfo();
    group.setGroup(true);
    group.setActions(children);
    // The listener is installed by setter name, as a spec attribute would name it.
    ListenerInstaller.installListener("setOnClickListener", group.createAction(activity), button);
    button.performClick();
    // The search_button child ran, not the history_button child's page.
    assertEquals(HistoryActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }
}
