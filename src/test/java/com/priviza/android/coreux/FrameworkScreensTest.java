/*
 * Robolectric tests that reach the framework screens from DirectoryActivity's navigation drawer: a
 * drawer item is tapped, the started intent is checked for its target class, and that activity is
 * built from the intent. List contents are read by laying out the RecyclerView at a fixed size and
 * collecting, row by row, the text of views with a given id; row finds a view to click using the
 * same order. Each step is followed by settle, which idles the main looper and sleeps so loaders
 * and background work finish before assertions run.
 */
package com.priviza.android.coreux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norverix.android.R;
import com.norverix.android.directory.DirectoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The framework screens as a user reaches them: the home drawer (DelegateAwareNavigationView and
 * its actions) opens the Places ListActivity and a page:// PageActivity; the Places list has the
 * search overlay, the filters and the detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkScreensTest {

  @Test
  public void placesListTakesItsManifestLayoutOpensTheDetailAndOpensAgain() throws Exception {
    // The home is kept so Places can be opened a second time from the same instance.
    DirectoryActivity home = home();
    ListActivity places = openFromDrawer(home, R.id.nav_places, ListActivity.class);
    assertNotNull(places.findViewById(R.id.filter_button));
    // Each place once, and no section header, however often the home stored its rows.
    List<String> titles = texts(places.findViewById(android.R.id.list), R.id.title);
    assertTrue(titles.contains("Skyline Roller") && !titles.contains("Buy Tickets"));
    // A title count equal to its set size means no place appears twice.
    assertEquals(titles.size(), new HashSet<>(titles).size());
    assertNotNull(shadowOf(places).getOptionsMenu().findItem(R.id.search));

    // Clicking a row starts DetailActivity. The test builds it from that intent and checks that it
    // shows the tapped place's title.
    row(places.findViewById(android.R.id.list), R.id.title, "Rooftop Garden Terrace").performClick();
    DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
        shadowOf(places).getNextStartedActivity()).setup().get();
    settle();
    assertEquals("Rooftop Garden Terrace",
        ((TextView) detail.findViewById(R.id.title)).getText().toString());

    // Back to the home, then Places again: it reads the manifest's meta-data anew.
    places.finish();
    places = openFromDrawer(home, R.id.nav_places, ListActivity.class);
    assertTrue(texts(places.findViewById(android.R.id.list), R.id.title).contains("Skyline Roller"));
  }

  @Test
  public void searchSuggestsNarrowsTheListAndRecordsAClearableRecentSearch() throws Exception {
    // Selecting the search item opens the overlay. Typing "roof" leaves one suggestion, the only
    // place whose title matches.
    ListActivity places = openFromDrawer(R.id.nav_places, ListActivity.class);
    places.onOptionsItemSelected(shadowOf(places).getOptionsMenu().findItem(R.id.search));
    settle();
    EditText input = places.findViewById(R.id.search_input);
    input.setText("roof");
    settle();
    RecyclerView suggestions = places.findViewById(R.id.suggestions_recyclerview);
    assertEquals(Arrays.asList("Rooftop Garden Terrace"), texts(suggestions, R.id.title));

    // The IME search action submits the query, narrows the list to the same single place, and
    // records "roof" as a recent search.
    input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    settle();
    assertEquals(Arrays.asList("Rooftop Garden Terrace"),
        texts(places.findViewById(android.R.id.list), R.id.title));

    // Reopening search with no input lists recent searches, whose rows use R.id.Title rather than
    // R.id.title, so texts and row are called with that id. Clicking the row's clear view removes
    // the entry, leaving no rows.
    places.onOptionsItemSelected(shadowOf(places).getOptionsMenu().findItem(R.id.search));
    settle();
    suggestions = places.findViewById(R.id.suggestions_recyclerview);
    assertEquals(Arrays.asList("roof"), texts(suggestions, R.id.Title));
    row(suggestions, R.id.Title, "roof").findViewById(R.id.clear).performClick();
    settle();
    assertTrue(texts(suggestions, R.id.Title).isEmpty());
  }

  @Test
  public void filterFragmentNarrowsThePlacesList() throws Exception {
    ListActivity places = openFromDrawer(R.id.nav_places, ListActivity.class);
    // The filter button opens the filter view with its outdoor checkbox.
    places.findViewById(R.id.filter_button).performClick();
    settle();
    CheckBox outdoor = places.findViewById(R.id.filter_outdoor);
    assertEquals("Outdoor only", outdoor.getText().toString());

    // Checking the box narrows the list to two places in this order; unchecking restores the full
    // list.
    outdoor.performClick();
    settle();
    assertEquals(Arrays.asList("Summit Observation Deck", "Rooftop Garden Terrace"),
        texts(places.findViewById(android.R.id.list), R.id.title));
    outdoor.performClick();
    settle();
    assertTrue(texts(places.findViewById(android.R.id.list), R.id.title).contains("Skyline Roller"));
  }

  @Test
  public void drawerPageActionShowsTheListPageInPageActivity() throws Exception {
    PageActivity page = openFromDrawer(R.id.nav_place_index, PageActivity.class);
    assertTrue(texts(page.findViewById(android.R.id.list), R.id.title)
        .contains("Summit Observation Deck"));
  }

  /** Starts the home (its tabs store the directory's rows) and taps a drawer item. */
  private static <T extends Activity> T openFromDrawer(int item, Class<T> cls) throws Exception {
    // Builds a fresh home for tests that need it only to reach one screen.
    return openFromDrawer(home(), item, cls);
  }

  private static DirectoryActivity home() throws Exception {
    // settle lets the home's tabs load and store the directory's rows before a drawer item is
    // tapped.
    DirectoryActivity home = Robolectric.buildActivity(DirectoryActivity.class).setup().get();
    settle();
    return home;
  }

  private static <T extends Activity> T openFromDrawer(DirectoryActivity home, int item, Class<T> cls)
      throws Exception {
    // performIdentifierAction must report the item as handled, and the intent it started must name
    // cls; either failure stops the test here.
    NavigationView drawer = home.findViewById(R.id.navigation);
    assertTrue(drawer.getMenu().performIdentifierAction(item, 0));
    Intent next = shadowOf(home).getNextStartedActivity();
    assertEquals(cls.getName(), next.getComponent().getClassName());
    T activity = Robolectric.buildActivity(cls, next).setup().get();
    settle();
    return activity;
  }

  private static void settle() throws InterruptedException {
    // Forty rounds of idling plus a 50 ms sleep, about two seconds in all.
    for (int i = 0; i < 40; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
  }

  /** The texts of the views with this id in the list's rows, in row order. */
  private static List<String> texts(RecyclerView list, int id) {
    // RecyclerView creates child views only during layout, so this pass is what gives it children
    // to read. The width is exactly 1080 and the height at most 4000, so only rows that fit in
    // 4000 px are bound and read.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
    list.layout(0, 0, 1080, 4000);
    List<String> texts = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView text = list.getChildAt(i).findViewById(id);
      // Rows lacking a view with this id, such as headers, are skipped, so the result holds only
      // matching rows.
      if (text != null) {
        texts.add(text.getText().toString());
      }
    }
    return texts;
  }

  private static View row(RecyclerView list, int id, String text) {
    // index counts only rows that have the id, so the loop decrements it only at such rows.
    // index-- == 0 compares before decrementing: for texts ["A", "B"] and "B", index is 1; the
    // first matching child makes it 0 and the second is returned. The assertion makes sure a match
    // exists before the unbounded loop starts.
    int index = texts(list, id).indexOf(text);
    assertTrue("no row " + text, index >= 0);
    for (int i = 0; ; i++) {
      if (list.getChildAt(i).findViewById(id) != null && index-- == 0) {
        return list.getChildAt(i);
      }
    }
  }
}
