/*
 * Starts the app's launcher activity under Robolectric and follows the chain of activities each
 * one starts. Each activity gets looper time plus short real sleeps, so background work can post
 * back. The last activity's window is then walked to print every visible, non-empty text. Finally
 * it is measured, laid out and drawn at 1080 by 1920 into a PNG file.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of a start, under Robolectric: resolves the launcher activity from the manifest,
 * starts it (the application is the manifest's, TotrApplication), follows each activity it starts
 * until the screen settles, then prints the texts on screen and writes target/home.png.
 * Run by the README's start command; not a test (no test name pattern, no assertions).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

  @Test
  public void start() throws Exception {
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    // Takes the first match; if the manifest declares no launcher activity, get(0) throws
    // IndexOutOfBoundsException.
    ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentActivities(intent, 0).get(0);
    // An explicit class name lets the loop read the component of every intent the same way.
    intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
    System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
    Activity activity = null;
    while (intent != null) {
      System.out.println("starting: " + intent.getComponent().getClassName());
      // The class is loaded by name from each intent, so any activity the previous one starts can
      // be followed.
      @SuppressWarnings("unchecked")
      Class<? extends Activity> cls =
          (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
      activity = Robolectric.buildActivity(cls, intent).setup().get();
      // Forty rounds of 100 ms looper time and 25 ms real sleep give each activity four seconds of
      // simulated time and about one second of wall time.
      for (int i = 0; i < 40; i++) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(25);
      }
      // null when the activity started nothing, which ends the loop and leaves activity holding
      // the last one started.
      intent = shadowOf(activity).getNextStartedActivity();
    }
    View root = activity.getWindow().getDecorView();
    System.out.println("on screen (" + activity.getClass().getName() + "):");
    printTexts(root);
    // The decor view is measured and laid out by hand at a fixed size before drawing, since no
    // display lays it out here.
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 1080, 1920);
    Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The path is relative to the working directory, and FileOutputStream throws
    // FileNotFoundException if the target folder is missing.
    File png = new File("target/home.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      // PNG is lossless, so the quality value of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screenshot: " + png.getAbsolutePath());
  }

  private static void printTexts(View view) {
    // A view that is not VISIBLE, INVISIBLE included, ends the walk for its whole subtree.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        printTexts(group.getChildAt(i));
      }
    }
  }
}
