/*
 * Tests app launch: the manifest must make SplashActivity the launcher entry, and after two
 * seconds of splash time the splash must start the directory home. The home is built from that
 * intent and polled until its tabs exist, one per section in order.
 */
package com.norverix.android.directory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.norverix.android.R;
import com.priviza.android.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** A1: the launcher splash hands over to the directory home, one tab per section. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void launcherOpensDirectoryWithOneTabPerSection() throws Exception {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    // get(0) takes the first launcher activity; the assertion below requires it to be the splash.
    ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentActivities(main, 0).get(0);
    assertEquals(SplashActivity.class.getName(), launcher.activityInfo.name);

    SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
    // Two seconds of main-looper time let the splash's delay pass before it starts the next
    // activity.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(DirectoryActivity.class.getName(), next.getComponent().getClassName());

    ActivityController<DirectoryActivity> home =
        Robolectric.buildActivity(DirectoryActivity.class, next).setup();
    TabLayout tabs = home.get().findViewById(R.id.sliding_tabs);
    // Tabs appear after background loading, so this polls up to 100 times with 50 ms real sleeps,
    // running main-looper tasks between them.
    for (int i = 0; i < 100 && tabs.getTabCount() == 0; i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Two tabs: Buy Tickets first, Audio Tour second.
    assertEquals(2, tabs.getTabCount());
    assertEquals("Buy Tickets", tabs.getTabAt(0).getText().toString());
    assertEquals("Audio Tour", tabs.getTabAt(1).getText().toString());
  }
}
