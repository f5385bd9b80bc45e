/*
 * Builds two events on the same view but on different rows of one cursor, and checks that each
 * keeps its own state. It also checks that a value set through an event's state can be read back
 * as text from the app_state storage.
 */
package com.priviza.android.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import com.priviza.android.action.Event;
import com.priviza.android.action.EventImpl;
import com.priviza.android.db.DbManager;
import com.priviza.android.db.StorageContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The state an action reads from its event: one per row of a provider, kept in app_state. */
@RunWith(RobolectricTestRunner.class)
public class StateTest {

  @Test
  public void eachRowHasItsStateAndValuesAreKeptInAppState() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    View cell = new View(activity);
    MatrixCursor places = new MatrixCursor(new String[] {"id", "title"});
    places.addRow(new Object[] {"11", "Museum"});
    places.addRow(new Object[] {"12", "Park"});
    // The cursor carries a content URI, as a provider's cursor would.
    places.setNotificationUri(activity.getContentResolver(), Uri.parse("content://com.norverix.android.directory"));

    // Each event is built right after moving the cursor, so each is tied to the row current at
    // that moment; park's state stays without favorite although both events share one view.
    places.moveToPosition(0);
    Event museum = new EventImpl(null, null, cell, places);
    places.moveToPosition(1);
    Event park = new EventImpl(null, null, cell, places);
    // toggle returns the new value, which is true on the first call for a key never set.
    assertTrue(museum.getState().toggle("favorite"));
    museum.getState().set("visits", 3);
    assertFalse(park.getState().getBooleanValue("favorite"));
    assertTrue(museum.getState().getBooleanValue("favorite"));
    assertEquals(3, museum.getState().getIntegerValue("visits"));

    // The integer 3 comes back as the string "3", read through a separate StorageContainer on
    // app_state.
    assertEquals("3", new StorageContainer(DbManager.getInstance(activity), "app_state").get("visits"));
  }
}
