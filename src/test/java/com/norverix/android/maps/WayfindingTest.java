/*
 * Tests the way-finding map: MapsActivity is resolved from the manifest, drawn with native
 * graphics, and fed graph rows by a LocalServer started before and stopped after each test. open
 * builds the activity and waits until the map fragment has its map and place markers, then stores
 * activity and map for the helpers that find markers, read suggestion rows and fetch the route
 * polyline. Two tests hold background AsyncTask work by overriding the executor and run it later
 * on a separate thread, to order it against a map being left. Waiting loops idle the main looper
 * between short real sleeps so background threads can post back.
 */
package com.norverix.android.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.norverix.android.R;
import com.norverix.android.maps.graph.IndoorGraph;
import com.priviza.android.coreux.DetailActivity;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A7 way-finding: MapsActivity as the manifest declares it, graph rows from the local server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WayfindingTest {
  private LocalServer server;
  /**
   * Set by open or directly by a test; the helpers read activity and map, so they need one of
   * these first.
   */
  private MapsActivity activity;
  private GoogleMap map;

  @Before
  public void startServer() throws Exception {
    server = LocalServer.start(LocalServer.PORT);
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /**
   * Waits at most 200 rounds of a 20 ms sleep and returns without failing; callers assert
   * afterwards.
   */
  private static void idleUntil(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  /** Opens the map as the manifest resolves it and waits for the graph's markers. */
  private void open(Intent intent) throws Exception {
    // Limits resolution to this app, so the assertion shows the manifest declares a matching
    // activity.
    intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
    assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
    activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
    MapFragment fragment =
        (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapFragment);
    // Waits for the map and at least one node marker, that is, for the graph to load.
    idleUntil(() -> fragment.getMap() != null && !nodeTitles().isEmpty());
    map = fragment.getMap();
  }

  private Set<String> nodeTitles() {
    // TreeSet sorts the titles and drops duplicates, giving the alphabetical string the tests
    // compare.
    Set<String> titles = new TreeSet<>();
    MapFragment fragment =
        (MapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapFragment);
    for (Marker marker : fragment.getMap().getMarkers()) {
      // Node markers carry a tag; label markers have none.
      if (marker.getTag() != null) {
        titles.add(marker.getTitle());
      }
    }
    return titles;
  }

  @Test
  public void graphLoadsStreetFloorMarkers() throws Exception {
    open(new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class));
    assertEquals("[Elevator, Main Entrance, Skyline Roller, Stairs, Summit Observation Deck]",
        nodeTitles().toString());
  }

  /**
   * From a cold start (the graph is process-wide, so it is reset here): a map opened offline, then
   * online a map left and one opened again while the graph still loads; the last one gets it.
   */
  @Test
  public void graphFailedOfflineLoadsLaterIntoTheMapOpenWhenItArrives() throws Exception {
    // Puts IndoorGraph's static fields back to a cold start: no instance, loading set to true.
    for (String name : new String[] {"instance", "loading"}) {
      Field field = IndoorGraph.class.getDeclaredField(name);
      field.setAccessible(true);
      field.set(null, name.equals("loading") ? true : null);
    }
    // With the server down, the first map's graph load fails.
    server.stop();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class);
    leave(Robolectric.buildActivity(MapsActivity.class, intent).setup());
    server = LocalServer.start(LocalServer.PORT);

    List<Runnable> held = new ArrayList<>();
    // From here background tasks are queued in held instead of running.
    ShadowPausedAsyncTask.overrideExecutor(held::add);
    // This map is left while its graph load is still held.
    leave(Robolectric.buildActivity(MapsActivity.class, intent).setup());
    // The map still open when the held load runs; it must be the one that gets the markers.
    activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
    release(held);
    idleUntil(() -> !nodeTitles().isEmpty());
    assertEquals("[Elevator, Main Entrance, Skyline Roller, Stairs, Summit Observation Deck]",
        nodeTitles().toString());
  }

  /** Back out of a map, as a user does, after its work so far has run. */
  private static void leave(ActivityController<MapsActivity> map) throws InterruptedException {
    // A condition that is never true spends the full wait, so all work started so far has time to
    // run.
    idleUntil(() -> false);
    map.get().onBackPressed();
    // Takes the activity through the rest of its lifecycle after the back press.
    map.pause().stop().destroy();
  }

  private Marker marker(String title) {
    for (Marker marker : map.getMarkers()) {
      if (marker.getTag() != null && title.equals(marker.getTitle())) {
        return marker;
      }
    }
    // Fails the test when no node marker has the title.
    throw new AssertionError("no marker " + title);
  }

  private static void assertAt(LatLng expected, LatLng actual) {
    // Positions match within 1e-9 degrees.
    assertEquals(expected.latitude, actual.latitude, 1e-9);
    assertEquals(expected.longitude, actual.longitude, 1e-9);
  }

  private static Intent mapFor(String hzId, String hzType) {
    // hz_id and hz_type preset the destination, as a place's map button does.
    return new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)
        .putExtra("hz_id", hzId).putExtra("hz_type", hzType);
  }

  private static String rows(ListView list) {
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      // Each row is built from the adapter, so the list needs no layout.
      rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
    }
    return rows.toString();
  }

  /** Waits for a suggestion list to show the rows (its query runs in the background). */
  private static void assertRows(String expected, ListView list) throws InterruptedException {
    // Waits for the rows to match, then asserts, so a failure shows the last rows read.
    idleUntil(() -> expected.equals(rows(list)));
    assertEquals(expected, rows(list));
  }

  @Test
  public void suggestionsMatchTypedTextOrShowSuggestedLandmarks() throws Exception {
    open(new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class));
    AutoCompleteTextView start = activity.findViewById(R.id.start);
    ListView list = activity.findViewById(R.id.startList);
    // gal matches only Lower Viewing Gallery.
    start.setText("gal");
    assertRows("[Lower Viewing Gallery]", list);
    start.setText("");
    // With the field empty, the suggested landmarks show in their own order, not alphabetically.
    assertRows("[Main Entrance, Summit Observation Deck, Lower Viewing Gallery]", list);
    // Picking a row fills the field with its name.
    shadowOf(list).performItemClick(0);
    assertEquals("Main Entrance", start.getText().toString());

    // A place's map button (LaunchMapActivityAction) presets the destination.
    open(mapFor("19", "attractions"));
    AutoCompleteTextView destination = activity.findViewById(R.id.destination);
    // The preset destination arrives from background work, so this waits until the field has text.
    idleUntil(() -> destination.length() > 0);
    assertEquals("Skyline Roller", destination.getText().toString());
    // The camera centres on the destination's marker.
    assertAt(marker("Skyline Roller").getPosition(), map.getCameraPosition().target);
  }

  @Test
  public void leavingBeforeThePresetDestinationArrivesIsQuiet() throws Exception {
    open(new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class));
    // The destination lookup is held back until the user has left the map.
    List<Runnable> held = new ArrayList<>();
    ShadowPausedAsyncTask.overrideExecutor(held::add);
    Intent intent = mapFor("19", "attractions").setPackage(RuntimeEnvironment.getApplication().getPackageName());
    ActivityController<MapsActivity> left = Robolectric.buildActivity(MapsActivity.class, intent).setup();
    left.get().onBackPressed();
    // The activity is destroyed before the held lookup runs; the test passes if finishing it
    // afterwards throws nothing.
    left.pause().stop().destroy();
    release(held);
  }

  /** Runs the held background work off the main thread, as the executor would, to its end. */
  private static void release(List<Runnable> held) throws InterruptedException {
    // Clears the override first, so tasks started from now on are no longer held.
    ShadowPausedAsyncTask.overrideExecutor(null);
    // A worker thread runs the held tasks in place of the background executor.
    Thread worker = new Thread(() -> held.forEach(Runnable::run));
    worker.start();
    // The main looper is idled while waiting, so work the tasks post there can run.
    idleUntil(() -> !worker.isAlive());
    // A final idle delivers results posted as the worker finished.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Types into a field and picks the one suggestion, as a user does. */
  private void choose(int field, int list, String text, String place) throws InterruptedException {
    ((TextView) activity.findViewById(field)).setText(text);
    ListView rows = activity.findViewById(list);
    // Exactly one suggestion, the given place, must appear before it is picked.
    assertRows("[" + place + "]", rows);
    shadowOf(rows).performItemClick(0);
  }

  /** The polyline the route animation drew on the map, once it has run. */
  private Polyline route() {
    // Five seconds of looper time let the route animation finish.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    // Exactly one polyline, so a new route replaces the one drawn before.
    assertEquals(1, map.getPolylines().size());
    return map.getPolylines().get(0);
  }

  @Test
  public void routeRunsFloorByFloorAndOverElevatorsWhenAccessible() throws Exception {
    open(new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class));
    choose(R.id.start, R.id.startList, "main", "Main Entrance");
    choose(R.id.destination, R.id.destinationList, "gallery", "Lower Viewing Gallery");
    // Both places are on the street floor: the route starts at the start marker and no circle is
    // drawn.
    assertAt(marker("Main Entrance").getPosition(), route().getPoints().get(0));
    assertEquals(0, map.getCircles().size());

    activity.findViewById(R.id.concourseButton).performClick();
    // On the concourse the route starts at Stairs, where that floor is entered.
    assertAt(marker("Stairs").getPosition(), route().getPoints().get(0));
    assertTrue(map.getCircles().get(0).isVisible());
    // A visible circle marks the destination on the concourse.
    assertAt(marker("Lower Viewing Gallery").getPosition(), map.getCircles().get(0).getCenter());

    activity.findViewById(R.id.accessibility).performClick();
    // With accessibility on, the route enters the floor at the Elevator instead.
    assertAt(marker("Elevator").getPosition(), route().getPoints().get(0));

    activity.onBackPressed();
    List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
    // Leaving logs exit_wayfinding as the newest event and clears every polyline and circle.
    assertEquals("exit_wayfinding", events.get(events.size() - 1).getName());
    assertEquals(0, map.getPolylines().size() + map.getCircles().size());
  }

  /** The street labels: markers without a node, centred on their position. */
  private int streetLabels() {
    int count = 0;
    for (Marker marker : map.getMarkers()) {
      // Street labels are tagless markers anchored at their vertical centre.
      count += marker.getTag() == null && marker.getAnchorV() == .5f ? 1 : 0;
    }
    return count;
  }

  /** Whether a node's name label (a marker without a node, hung below it) is on the map. */
  private boolean labelled(String title) {
    LatLng at = marker(title).getPosition();
    for (Marker marker : map.getMarkers()) {
      // Name labels are tagless with a negative vertical anchor, which hangs them below the node's
      // position.
      if (marker.getTag() == null && marker.getAnchorV() < 0 && marker.getPosition() == at) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void floorsSwitchByButtonAndTransitionTap() throws Exception {
    open(new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class));
    // Five street labels show on the street floor.
    assertEquals(5, streetLabels());
    activity.findViewById(R.id.concourseButton).performClick();
    // The concourse shows its own nodes and no street labels.
    assertEquals("[Elevator, Lower Viewing Gallery, Restroom, Stairs]", nodeTitles().toString());
    assertEquals(0, streetLabels());
    // Tiles come from assets: x 1, y 2 at zoom 2 is read from tiles/concourse/2/1_2.png.
    try (InputStream tile = activity.getAssets().open("tiles/concourse/2/1_2.png")) {
      assertArrayEquals(tile.readAllBytes(), map.getTileOverlays().get(0).getTileProvider().getTile(1, 2, 2).data);
    }

    // Tapping a transition node such as Stairs switches back to the street floor.
    map.getOnMarkerClickListener().onMarkerClick(marker("Stairs"));
    assertEquals("[Elevator, Main Entrance, Skyline Roller, Stairs, Summit Observation Deck]",
        nodeTitles().toString());
  }

  @Test
  public void markerTapShowsInfoCardThatOpensThePlaceDetail() throws Exception {
    open(new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class));
    // Before any tap, Skyline Roller's name label is not shown.
    assertFalse(labelled("Skyline Roller"));
    map.getOnMarkerClickListener().onMarkerClick(marker("Main Entrance"));
    assertEquals("Main Entrance", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    // Zoomed in on the tapped place, the names of the nearer places show too.
    assertTrue(labelled("Skyline Roller"));

    map.getOnMarkerClickListener().onMarkerClick(marker("Skyline Roller"));
    // One second of looper time lets the card update after the second tap before its button is
    // checked.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.toButton).getVisibility());

    activity.findViewById(R.id.infoCard).performClick();
    Intent detail = shadowOf(activity).getNextStartedActivity();
    assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
    // The card opens the detail with id 19 in the directory spec.
    assertEquals("19", detail.getStringExtra("com.priviza.id"));
    assertEquals("directory", detail.getStringExtra("com.priviza.spec_name"));

    activity.findViewById(R.id.toButton).performClick();
    // The to button makes the shown place the destination.
    assertEquals("Skyline Roller", ((TextView) activity.findViewById(R.id.destination)).getText().toString());
  }
}
