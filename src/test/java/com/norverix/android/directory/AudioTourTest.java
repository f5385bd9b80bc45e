/*
 * Walks from the splash into the Audio Tour tab and through its audio detail, using Home for
 * navigation and settling. A LocalServer on the shared port runs around each test, and Home.end
 * lets the process-wide way-finding graph finish loading and clears it when the test is done. The
 * test registers a fake length for the raw audio, plays it, advances the main looper and checks
 * the time labels and the forward and rewind buttons as it steps between stops.
 */
package com.norverix.android.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;

import com.norverix.android.R;
import com.priviza.android.coreux.DetailActivity;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The audio tour, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AudioTourTest {

  /** Serves the stops' images and the way-finding graph that the detail preloads. */
  private LocalServer server;

  @Before
  public void startServer() throws Exception {
    server = LocalServer.start(LocalServer.PORT);
  }

  @After
  public void end() throws Exception {
    // Also clears the graph so that later tests in this process start without it.
    Home.end(server);
  }

  @Test
  public void audioPlaceIsPlayedAndStepsToNextAndBack() throws Exception {
    // Robolectric decodes no audio: the player learns the raw tone's length (27 s) from here.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
        + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.file_example_mp3_700kb),
        new ShadowMediaPlayer.MediaInfo(27000, 0));
    DirectoryActivity home = Home.start();
    // Tab index 1 is the Audio Tour section.
    Home.tap(Home.tab(home, 1), "Welcome to the Summit");
    DetailActivity audio = Home.next(home, DetailActivity.class);

    assertEquals("Audio Tour", ((CollapsingToolbarLayout) audio.findViewById(R.id.collapsing)).getTitle().toString());
    assertEquals("Transcript", Home.text(audio, R.id.transcriptTitle));
    // 27000 ms shows as 00:27, minutes then seconds.
    assertEquals("00:27", Home.text(audio, R.id.endTime));
    audio.findViewById(R.id.play).performClick();
    // After 2.5 s of looper time the clock reads 00:02, so part seconds are dropped, not rounded.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    assertEquals(View.VISIBLE, audio.findViewById(R.id.pause).getVisibility());
    assertEquals("00:02", Home.text(audio, R.id.currentTime));
    // Rewind is off on the first stop.
    assertFalse(audio.findViewById(R.id.rewind).isEnabled());

    audio.findViewById(R.id.forward).performClick();
    Home.settle();
    assertEquals("Building the Tower", Home.text(audio, R.id.title));
    assertTrue(audio.findViewById(R.id.rewind).isEnabled());
    // Forward is off here, since there is no further stop.
    assertFalse(audio.findViewById(R.id.forward).isEnabled());

    audio.findViewById(R.id.rewind).performClick();
    Home.settle();
    assertEquals("Welcome to the Summit", Home.text(audio, R.id.title));
  }
}
