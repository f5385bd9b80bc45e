package com.norverix.android.directory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norverix.android.R;
import com.norverix.android.maps.graph.IndoorGraph;
import com.priviza.android.splash.SplashActivity;
import com.priviza.android.tab.SectionPager;

import localserver.LocalServer;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Goes as a user would: from the launcher's splash to the directory home, then through it. */
final class Home {

  static DirectoryActivity start() throws Exception {
    SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    Intent next = shadowOf(splash).getNextStartedActivity();
    return Robolectric.buildActivity(DirectoryActivity.class, next).setup().get();
  }

  /** Starts the activity the given one asked for, once its loaders are done. */
  static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
    T activity = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    settle();
    return activity;
  }

  /** Lets the loaders' background work reach the main looper. */
  static void settle() throws Exception {
    for (int i = 0; i < 40; i++) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
  }

  /** Selects a tab of the home and gives back its list. */
  static RecyclerView tab(Activity home, int index) throws Exception {
    ViewPager pager = home.findViewById(R.id.viewpager);
    for (int i = 0; i < 10 && (pager.getAdapter() == null || pager.getAdapter().getCount() <= index); i++) {
      settle();
    }
    pager.setCurrentItem(index);
    settle();
    return ((SectionPager) pager.getAdapter()).getCurrentView().findViewById(android.R.id.list);
  }

  static List<String> titles(RecyclerView list) {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 4000);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
    }
    return titles;
  }

  static void tap(RecyclerView list, String title) {
    list.getChildAt(titles(list).indexOf(title)).performClick();
  }

  static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Ends a test as its process would end: lets the way-finding graph that a detail preloads finish
   * loading, stops the server, and forgets the graph (IndoorGraph is process-wide and keeps a
   * cursor of this test's database), so that the next test starts afresh.
   */
  static void end(LocalServer server) throws Exception {
    Field instance = IndoorGraph.class.getDeclaredField("instance");
    Field loading = IndoorGraph.class.getDeclaredField("loading");
    instance.setAccessible(true);
    loading.setAccessible(true);
    for (int i = 0; i < 10 && instance.get(null) != null && (Boolean) loading.get(null); i++) {
      settle();
    }
    server.stop();
    instance.set(null, null);
    loading.set(null, true);
  }

  private Home() {}
}
