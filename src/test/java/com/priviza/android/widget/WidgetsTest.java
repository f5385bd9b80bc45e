/*
 * Builds the framework's widgets by hand in an AppCompatActivity, in the order an inflater would,
 * and checks what they show. The order is: construct with an AttributeSet, add children with
 * layout params, call onFinishInflate, then attach. Work posted to the main looper runs only when
 * the test drains it through the Robolectric looper shadow. await polls for results that arrive
 * from background work. CountProvider is registered under a test authority to feed
 * CursorAwareTextView.
 */
package com.priviza.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.norverix.android.R;
import com.priviza.android.rumba.Rumba;
import com.priviza.android.view.StatusView;

import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The framework's widgets built as a layout inflates them: constructed with the layout's
 * attributes, children added with their layout params, then onFinishInflate; and animations by
 * name.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
  /**
   * A fresh activity for each test, so every widget is attached to a live window.
   */
  private AppCompatActivity activity;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
  }

  private static ViewGroup.LayoutParams wrap() {
    return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  /**
   * Polls up to 200 times, 20 ms apart (about four seconds), draining the main looper each round
   * so that posted results are delivered. It returns quietly on timeout and leaves the failure to
   * the assertion that follows.
   */
  private static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void collapsibleGroupFoldsItsRadioChoicesIntoTheSpinnerAndBack() {
    // collapsedView points at the spinner by id, and spinnerItemLayout is the row layout for its
    // entries.
    AttributeSet attrs = Robolectric.buildAttributeSet()
        .addAttribute(R.attr.collapsedView, "@id/search_button")
        .addAttribute(R.attr.spinnerItemLayout, "@android:layout/simple_spinner_item")
        .build();
    CollapsibleGroup group = new CollapsibleGroup(activity, attrs);
    CollapsibleRadioGroup choices = new CollapsibleRadioGroup(activity, null);
    RadioButton day = new RadioButton(activity);
    day.setId(View.generateViewId());
    day.setText("Day");
    RadioButton dusk = new RadioButton(activity);
    dusk.setId(View.generateViewId());
    dusk.setText("Dusk");
    choices.addView(day, wrap());
    choices.addView(dusk, wrap());
    Spinner spinner = new Spinner(activity);
    // The spinner takes the id that collapsedView names, so the group can find it among its
    // children; it starts GONE because the expanded state shows the radio buttons.
    spinner.setId(R.id.search_button);
    spinner.setVisibility(View.GONE);
    group.addView(choices, wrap());
    group.addView(spinner, wrap());
    // Called by hand once all children are added, as it would be after inflation.
    group.onFinishInflate();
    activity.setContentView(group);
    // Dusk, the second button, is checked before collapsing, so the spinner is expected to open at
    // position 1.
    choices.check(dusk.getId());
    shadowOf(Looper.getMainLooper()).idle();

    // Collapsing hides the radio buttons and shows the spinner at the position of the checked
    // choice.
    group.collapse();
    assertEquals(View.GONE, day.getVisibility());
    assertEquals(View.VISIBLE, spinner.getVisibility());
    assertEquals(1, spinner.getSelectedItemPosition());
    // The spinner's selection is carried back to the radio group only once the looper runs;
    // position 0 checks Day.
    spinner.setSelection(0);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(day.getId(), choices.getCheckedRadioButtonId());

    // Expanding brings back the radio buttons and hides the spinner again.
    group.expand();
    assertEquals(View.VISIBLE, day.getVisibility());
    assertEquals(View.GONE, spinner.getVisibility());
  }

  @Test
  public void checkableTileTogglesItsButtonOnEveryTap() {
    CheckableRelativeLayout tile = new CheckableRelativeLayout(activity, null);
    CheckBox box = new CheckBox(activity);
    TextView text = new TextView(activity);
    // The text child must carry R.id.text, because setText on the tile is expected to reach it.
    text.setId(R.id.text);
    tile.addView(box, wrap());
    tile.addView(text, wrap());
    activity.setContentView(tile);
    tile.setText("Restrooms");
    // Each click flips both the tile and its CheckBox child, so the second click unchecks both.
    tile.performClick();
    assertTrue(tile.isChecked() && box.isChecked());
    assertEquals("Restrooms", text.getText().toString());
    tile.performClick();
    assertTrue(!tile.isChecked() && !box.isChecked());
  }

  /** A provider of one count, standing for any content the attribute uri names. */
  public static class CountProvider extends ContentProvider {
    /**
     * Static, so the test can change the answer between queries without holding the instance
     * Robolectric creates.
     */
    static int count;

    @Override public boolean onCreate() {
      return true;
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(new String[] {"count"});
      // Always one row with the single column count, whatever the URI, projection or selection.
      cursor.addRow(new Object[] {count});
      return cursor;
    }

    @Override public String getType(Uri uri) {
      return null;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  @Test
  public void cursorAwareBadgeShowsItsColumnAndFollowsChanges() throws Exception {
    Uri uri = Uri.parse("content://com.norverix.android.test.count");
    // Registers the provider under the URI's authority, so the content resolver routes the badge's
    // query to it.
    Robolectric.setupContentProvider(CountProvider.class, uri.getAuthority());
    CountProvider.count = 2;
    CursorAwareTextView badge = new CursorAwareTextView(activity, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.uri, uri.toString())
        .addAttribute(R.attr.columnName, "count")
        .addAttribute(R.attr.isBadge, "true")
        .build());
    activity.setContentView(badge);
    // The badge fills its text asynchronously, so the test waits for "2" instead of checking at
    // once.
    await(() -> badge.getText().toString().equals("2"));
    assertEquals(View.VISIBLE, badge.getVisibility());

    // After the change notification the badge queries again; with a count of 0 it is expected to
    // hide while its text still reads "0".
    CountProvider.count = 0;
    activity.getContentResolver().notifyChange(uri, null);
    await(() -> badge.getVisibility() == View.GONE);
    assertEquals("0", badge.getText().toString());
  }

  @Test
  public void delegateButtonForwardsTapsToItsHiddenDelegate() {
    // value names the class of the hidden delegate to create, here a CheckBox, and eventId is tap.
    DelegateButton delegating = new DelegateButton(activity, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.value, "android.widget.CheckBox")
        .addAttribute(R.attr.eventId, "tap")
        .build());
    TextView visible = new TextView(activity);
    delegating.addView(visible, wrap());
    delegating.onFinishInflate();
    activity.setContentView(delegating);
    // The delegate is created by the button itself, not added by the test, and it starts GONE.
    CheckBox delegate = (CheckBox) delegating.getDelegateButton();
    assertEquals(View.GONE, delegate.getVisibility());
    // A click on the visible child is forwarded to the delegate, which toggles it to checked.
    visible.performClick();
    assertTrue(delegate.isChecked());
  }

  @Test
  public void videoContainerAddsItsLoopingSplashVideoAfterTwoSeconds() {
    // These attributes come from the splash module's R class; video_id points at a raw resource.
    VideoContainer container = new VideoContainer(activity, Robolectric.buildAttributeSet()
        .addAttribute(com.priviza.android.splash.R.attr.video_id, "@raw/file_example_mp3_700kb")
        .addAttribute(com.priviza.android.splash.R.attr.loop, "true")
        .build());
    activity.setContentView(container);
    // Advances the main looper's clock by two seconds, so the delayed insertion of the video view
    // runs.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    SplashVideoView video = (SplashVideoView) container.getChildAt(0);
    // The expected URI is the android.resource form, built from the package name and the raw
    // resource id.
    assertEquals("android.resource://com.norverix.android/" + R.raw.file_example_mp3_700kb,
        shadowOf(video).getVideoURIString());
  }

  @Test
  public void statusViewOfTheListLayoutShowsProgressThenTheErrorMessage() {
    // Inflated from the app's list layout, so the status view finds its progress and text children
    // as it does in the app.
    View list = LayoutInflater.from(activity).inflate(R.layout.screen_list, null);
    StatusView status = list.findViewById(R.id.status);
    Bundle args = new Bundle();
    args.putString(StatusView.ARG_EMPTY_MESSAGE, "No places yet");
    // onCreate reads the empty message from the arguments, and it must come before setState(EMPTY)
    // for that text to appear.
    status.onCreate(args);
    status.setState(StatusView.PROGRESS);
    assertEquals(View.VISIBLE, list.findViewById(android.R.id.progress).getVisibility());
    status.setState(StatusView.EMPTY);
    TextView text = list.findViewById(android.R.id.text1);
    assertEquals("No places yet", text.getText().toString());
    // An UnknownHostException is expected to become a message about the internet connection rather
    // than the exception's own text.
    status.setState(StatusView.ERROR, new UnknownHostException("api.example"));
    assertEquals(View.VISIBLE, text.getVisibility());
    assertTrue(text.getText().toString().contains("internet connection"));
  }

  @Test
  public void splitScreenSplitsOnAttachWithTheLayersBitmap() {
    SplitScreenView split = new SplitScreenView(activity, null);
    // setPositions is called before attaching, since the split is expected to run on attach.
    split.setPositions(100, 200);
    Layer layer = new Layer(activity, null);
    split.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    Bitmap picture = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    // The provider answers synchronously through the no-argument variant; the variant that takes a
    // bitmap does nothing here.
    split.setAsyncBitmapProvider(new SplitScreenView.AsyncBitmapProvider() {
      @Override public void drawBitmap(SplitScreenView.OnBitmapAvailableListener callback) {
        callback.onBitmapAvailable(picture);
      }

      @Override public void drawBitmap(Bitmap bitmap, SplitScreenView.OnBitmapAvailableListener callback) {
      }
    });
    List<String> events = new ArrayList<>();
    split.addSplitCallbacks(new SplitScreenView.SimpleSplitCallbacks() {
      @Override public void onSplitStart() {
        // Records whether the layer already holds the picture when the split starts, so the order
        // of bitmap hand-off and onSplitStart is checked as well.
        events.add(layer.bitmap == picture ? "start with picture" : "start");
      }

      @Override public void onOpen() {
        events.add("open");
      }
    });
    activity.setContentView(split);
    // One second of looper time lets the split run through to onOpen.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // Requires exactly these two events, in this order.
    assertEquals(Arrays.asList("start with picture", "open"), events);
  }

  @Test
  public void animationsAreFoundByTheirShortNames() {
    View view = new View(activity);
    activity.setContentView(view);
    // Drains pending work so the view is attached and laid out before the animations start.
    shadowOf(Looper.getMainLooper()).idle();
    // rumba.Pop is looked up by its short name; right after the call the scale is expected to be
    // about 0.7, within 0.01.
    Rumba.animate(view, "rumba.Pop");
    assertEquals(0.7f, view.getScaleX(), 0.01f);
    // After two more seconds of looper time the pop is expected to have finished at scale 1, and
    // the fade bound to layout changes at alpha 0.
    Rumba.animateOnLayoutChange(view, "animate.FadeOut");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(1f, view.getScaleX(), 0.01f);
    assertEquals(0f, view.getAlpha(), 0.01f);
  }
}
