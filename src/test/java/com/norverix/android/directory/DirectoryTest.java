/*
 * Tests the directory home from the splash onward: the tab lists and tag filter, the map's info
 * card, place detail and its action buttons, the search overlay with recent searches, and the
 * history list. Each test starts a LocalServer on the shared port beforehand, and afterwards calls
 * Home.end, which lets the way-finding graph finish loading, stops the server and clears the
 * graph. Navigation goes through Home: start launches via the splash, tab and tap drive the lists,
 * and next builds the activity the previous one asked for.
 */
package com.norverix.android.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norverix.android.R;
import com.norverix.android.maps.MapsActivity;
import com.priviza.android.coreux.DetailActivity;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The directory's lists, detail, actions, search and history, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryTest {
  /** Serves the places' images and the way-finding graph (the map icon). */
  private LocalServer server;

  @Before
  public void startServer() throws Exception {
    server = LocalServer.start(LocalServer.PORT);
  }

  @After
  public void end() throws Exception {
    Home.end(server);
  }

  @Test
  public void tabListsPlacesAndATagNarrowsThem() throws Exception {
    // Tab 0 is Buy Tickets; its list starts with the Buy Tickets entry and then the places.
    RecyclerView list = Home.tab(Home.start(), 0);
    assertEquals(Arrays.asList("Buy Tickets", "Summit Observation Deck", "Rooftop Garden Terrace",
        "Skyline Roller", "Lower Viewing Gallery"), Home.titles(list));

    // The filter button sits three parents above the list, not inside it.
    View filter = ((View) list.getParent().getParent().getParent()).findViewById(R.id.filter_button_container);
    filter.performClick();
    // The tag choices open in a popup, read as the content of the latest popup window.
    ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    List<String> choices = new ArrayList<>();
    // Each row view is built straight from the adapter, since the popup is never laid out.
    for (int i = 0; i < popup.getAdapter().getCount(); i++) {
      choices.add(((TextView) popup.getAdapter().getView(i, null, popup)).getText().toString());
    }
    assertEquals(Arrays.asList("All", "Views", "Outdoor", "Dining", "Kids", "Thrills", "Indoor"), choices);
    // Position 4 is Kids in the choices above, counting All as 0.
    popup.performItemClick(null, 4, 4);
    Home.settle();
    // Only entries tagged Kids remain, and the Buy Tickets entry stays as well.
    assertEquals(Arrays.asList("Buy Tickets", "Skyline Roller"), Home.titles(list));
    // The filter's label now shows the chosen tag.
    assertEquals("Kids", ((TextView) filter.findViewById(R.id.filterText)).getText().toString());
  }

  /** MapInfoCard finds a place by its hzType as the section's id, as HistoryActivity does. */
  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void mapCardOfAPlaceShowsItAndOpensItsDetail() throws Exception {
    Home.start();
    Home.settle();
    MapsActivity maps = org.robolectric.Robolectric.buildActivity(MapsActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class)).setup().get();
    Home.settle();
    com.google.android.gms.maps.GoogleMap map = ((com.norverix.android.maps.MapFragment)
        maps.getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getMap();
    // Only tagged markers are place nodes; tagless ones are labels, skipped even if a title
    // matches.
    for (com.google.android.gms.maps.model.Marker marker : map.getMarkers()) {
      if (marker.getTag() != null && "Skyline Roller".equals(marker.getTitle())) {
        // Calls the map's click listener directly instead of touching the map.
        map.getOnMarkerClickListener().onMarkerClick(marker);
        break;
      }
    }
    Home.settle();
    // The card's subtitle lists the place's tags, joined by a comma and a space.
    assertEquals("Kids, Thrills", Home.text(maps, R.id.subTitle));
    maps.findViewById(R.id.infoCard).performClick();
    DetailActivity detail = Home.next(maps, DetailActivity.class);
    // The hours show that the detail opened is Skyline Roller's.
    assertEquals("Thursday-Sunday: 11:00 AM-7:00 PM", Home.text(detail, R.id.hours_text));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void placeOpensItsDetail() throws Exception {
    DirectoryActivity home = Home.start();
    Home.tap(Home.tab(home, 0), "Summit Observation Deck");
    DetailActivity detail = Home.next(home, DetailActivity.class);

    assertEquals("Summit Observation Deck",
        ((CollapsingToolbarLayout) detail.findViewById(R.id.collapsing)).getTitle().toString());
    ImageView image = detail.findViewById(R.id.image);
    // The image comes from the local server, so this settles up to ten times until the bitmap is
    // there.
    for (int i = 0; i < 10 && ((BitmapDrawable) image.getDrawable()).getBitmap() == null; i++) {
      Home.settle();
    }
    // Compares the top-left pixel with a fixed ARGB value, which needs the native graphics mode to
    // decode real pixels.
    assertEquals(0xff1565c0, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
    assertEquals("Views, Outdoor", Home.text(detail, R.id.tags));
    assertTrue(Home.text(detail, R.id.description).startsWith("Three open-air levels"));
    assertEquals("Monday-Sunday: 8:00 AM-11:00 PM", Home.text(detail, R.id.hours_text));
    // The website action is labelled Buy Tickets.
    assertEquals("Buy Tickets", Home.text(detail, R.id.website));
  }

  @Test
  public void detailActionsStartTicketsMapAndWayFinding() throws Exception {
    DirectoryActivity home = Home.start();
    RecyclerView list = Home.tab(home, 0);
    Home.tap(list, "Summit Observation Deck");
    // The first detail starts loading the way-finding graph; the map icon shows once it is there.
    Home.next(home, DetailActivity.class).finish();
    // The second open of the same place finds the graph loaded, so its map icon can show.
    Home.tap(list, "Summit Observation Deck");
    DetailActivity detail = Home.next(home, DetailActivity.class);

    detail.findViewById(R.id.website).performClick();
    // getNextStartedActivity removes the intent it returns, so each action's check reads only the
    // intent that action started.
    Intent tickets = shadowOf(detail).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, tickets.getAction());
    assertEquals("https://tickets.example/summit-deck", tickets.getDataString());
    // The session extra marks a Custom Tabs launch rather than a plain browser view.
    assertTrue(tickets.hasExtra("android.support.customtabs.extra.SESSION"));

    detail.findViewById(R.id.map_link).performClick();
    Intent map = shadowOf(detail).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, map.getAction());
    // The place name goes into the query URL-encoded, with + for each space.
    assertEquals("https://maps.example/?q=Summit+Observation+Deck", map.getDataString());

    View mapIcon = detail.findViewById(R.id.map_icon);
    assertEquals(View.VISIBLE, mapIcon.getVisibility());
    mapIcon.performClick();
    Intent way = shadowOf(detail).getNextStartedActivity();
    assertEquals(MapsActivity.class.getName(), way.getComponent().getClassName());
    // hz_id 11 and type attractions name this place to the map.
    assertEquals("11", way.getStringExtra("hz_id"));
    assertEquals("attractions", way.getStringExtra("hz_type"));
  }

  /** The home is a SearchableActivity: its toolbar's search item opens the overlay too. */
  @Test
  public void searchSuggestsPlacesThatOpenTheirDetailAndKeepsRecentSearches() throws Exception {
    DirectoryActivity home = Home.start();
    // Opens the overlay by its button; the toolbar menu item is used further down.
    home.findViewById(R.id.search_button).performClick();
    Home.settle();
    EditText input = home.findViewById(R.id.search_input);
    input.setText("ti");
    Home.settle();
    RecyclerView suggestions = home.findViewById(R.id.suggestions_recyclerview);
    // Places only: the "Buy Tickets" section header is no suggestion.
    assertEquals(Arrays.asList("Summit Observation Deck"), Home.titles(suggestions));

    // Submitting the query saves ti as a recent search.
    input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    Home.settle();
    // Reopens the overlay through the toolbar's search item.
    home.onOptionsItemSelected(shadowOf(home).getOptionsMenu().findItem(R.id.search));
    Home.settle();
    // Looked up again after reopening, since the list view may be a new one.
    suggestions = home.findViewById(R.id.suggestions_recyclerview);
    // Row 0 is the recent search ti; its row uses the Title id, not title.
    assertEquals("ti", ((TextView) suggestions.getChildAt(0).findViewById(R.id.Title)).getText().toString());

    // Below the recent "ti", the place: a tap opens its detail, and its event has the search text.
    ((EditText) home.findViewById(R.id.search_input)).setText("ti");
    Home.settle();
    // Row 1 is the place, below the recent search.
    suggestions.getChildAt(1).performClick();
    DetailActivity detail = Home.next(home, DetailActivity.class);
    assertTrue(Home.text(detail, R.id.description).startsWith("Three open-air levels"));
    List<FirebaseAnalytics.LoggedEvent> events = FirebaseAnalytics.getInstance(home).getLoggedEvents();
    // The newest logged event is the one from the tap.
    FirebaseAnalytics.LoggedEvent tapped = events.get(events.size() - 1);
    assertEquals("search_suggestion", tapped.getName());
    // The search text is sent under a namespaced parameter.
    assertEquals("ti", tapped.getParams().getString("com_priviza_search_term"));

    // Back closes the overlay first.
    home.onBackPressed();
    Home.settle();
    // Back closed only the overlay: the activity is not finishing, and the overlay's input has
    // left the view tree.
    assertTrue(!home.isFinishing() && home.findViewById(R.id.search_input) == null);
  }

  @Test
  public void historyButtonListsHistoricalEvents() throws Exception {
    DirectoryActivity home = Home.start();
    home.findViewById(R.id.history_button).performClick();
    HistoryActivity history = Home.next(home, HistoryActivity.class);
    // The history rows appear in this order.
    assertEquals(Arrays.asList("Cornerstone Laid", "Deck Opens to the Public"),
        Home.titles(history.findViewById(android.R.id.list)));
  }
}
