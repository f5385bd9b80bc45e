package com.norverix.android.viewfinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norverix.android.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The user's way to the viewfinder (launcher, splash, home, its viewfinder button), taps in it. */
final class ViewFinderRun {

  static Intent openingIntent;

  static ViewFinderActivity open() throws Exception {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    String launcher = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentActivities(main, 0).get(0).activityInfo.name;
    Activity splash =
        start(new Intent().setClassName(RuntimeEnvironment.getApplication(), launcher));
    Activity home = start(shadowOf(splash).getNextStartedActivity());
    home.findViewById(R.id.viewfinder_placeholder).performClick();
    openingIntent = shadowOf(home).getNextStartedActivity();
    return (ViewFinderActivity) start(openingIntent);
  }

  /** Starts the activity the intent names, as the system would, and lets it settle. */
  static Activity start(Intent intent) throws Exception {
    Class<? extends Activity> cls =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
    idle();
    return activity;
  }

  /** Runs the main looper (and the loaders' background work) for about two seconds. */
  static void idle() throws Exception {
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(25);
    }
  }

  /** Taps the button that opens the dialog fragment with the given tag, then returns its rows. */
  static RecyclerView openDialog(ViewFinderActivity vf, int button, String tag) throws Exception {
    vf.findViewById(button).performClick();
    idle();
    DialogFragment dialog = (DialogFragment) vf.getSupportFragmentManager().findFragmentByTag(tag);
    return dialog.getView().findViewById(R.id.recyclerView);
  }

  /** The texts of the rows' text views with the given id, in order. */
  static String rowTexts(RecyclerView rows, int textId) {
    StringBuilder texts = new StringBuilder();
    for (int i = 0; i < rows.getChildCount(); i++) {
      TextView text = rows.getChildAt(i).findViewById(textId);
      texts.append(i == 0 ? "" : ",").append(text.getText());
    }
    return texts.toString();
  }

  /** Taps the row whose text view (textId) reads text: on the view with clickId, or the row. */
  static void tapRow(RecyclerView rows, int textId, int clickId, String text) throws Exception {
    for (int i = 0; i < rows.getChildCount(); i++) {
      View row = rows.getChildAt(i);
      if (text.contentEquals(((TextView) row.findViewById(textId)).getText())) {
        (clickId == 0 ? row : row.findViewById(clickId)).performClick();
      }
    }
    idle();
  }
}
