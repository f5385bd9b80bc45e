/*
 * Checks that push intents reach the services this app's manifest registers, and that those
 * services post notifications or register the device. deliver resolves each intent within the
 * package, as the system would, and runs the matched service's create and start command;
 * assertions then read the shadow NotificationManager. The token test starts a LocalServer on the
 * port of the local_server string and polls it until the device record appears. The last test
 * sends the message to the library's messaging service by class name to check how a link is
 * opened.
 */
package com.norverix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.norverix.android.directory.DirectoryActivity;
import com.norverix.android.maps.MapsActivity;
import com.priviza.android.notification.CircuitryMessagingService;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import localserver.LocalServer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages and device registration, delivered to the services the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Shared by the helpers and every test; its shadow records the notifications and channels that
   * are posted.
   */
  private final NotificationManager manager =
      (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

  /** Starts the service the package declares for the intent, as the host does. */
  private void deliver(Intent intent) throws Exception {
    // Setting the package limits resolution to services this manifest declares. When none matches,
    // resolveService returns null and the next line throws NullPointerException.
    ResolveInfo info = app.getPackageManager().resolveService(intent.setPackage(app.getPackageName()), 0);
    // The class comes from the manifest entry, so the test runs whatever service is registered for
    // the action.
    Class<? extends Service> cls = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
    // Start id 1 with no flags, like a first start by the system.
    Robolectric.buildService(cls, intent).create().startCommand(0, 1);
  }

  private void assertShown(Notification notification) {
    // On Android 8 and later a notification shows only when its channel exists, so the channel's
    // presence is the check for a visible notification.
    assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
  }

  @Test
  public void appServiceShowsNotificationOpeningDirectory() throws Exception {
    // A notification payload with title and body and no data.
    deliver(new RemoteMessage.Builder().setNotification("News", "Late opening today").build().toIntent());
    // Index 0 is the first notification posted in this test.
    Notification notification = shadowOf(manager).getNotification(0);
    assertShown(notification);
    // The shown title is the app name, not the message's title News.
    assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
    // Without a link, a tap opens the directory home.
    assertEquals(DirectoryActivity.class.getName(),
        shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
  }

  @Test
  public void appServiceShowsDataOnlyMessage() throws Exception {
    // Data only, with no notification block; a notification is still posted.
    deliver(new RemoteMessage.Builder().addData("link", "norverix://map").build().toIntent());
    assertShown(shadowOf(manager).getNotification(0));
  }

  @Test
  public void tokenRefreshRegistersDeviceOnLocalServer() throws Exception {
    // The server address is a string resource, and its port decides where LocalServer listens.
    String server = app.getString(R.string.local_server);
    LocalServer localServer = LocalServer.start(Uri.parse(server).getPort());
    try {
      // The token-refresh action; its service is expected to send the token to the server.
      deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
      String token = FirebaseInstanceId.getInstance().getToken();
      // The loop runs while the body reads null, the JSON text returned while no device record is
      // stored.
      String stored = "null";
      // Up to 100 rounds of a 50 ms real sleep, with main-looper tasks run each round so the
      // upload's callbacks can proceed.
      for (int i = 0; i < 100 && stored.equals("null"); i++) {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
        // Fetches devices/<token>.json; the record maps the token to an object whose id is the
        // token itself.
        try (InputStream in = new URL(server + "/devices/" + token + ".json").openStream()) {
          stored = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
      }
      assertEquals(token, new JSONObject(stored).getJSONObject(token).getString("id"));
    } finally {
      // Stops the server even when an assertion fails, so the port is free for later tests.
      localServer.stop();
    }
  }

  @Test
  public void frameworkServiceOpensResolvedLink() throws Exception {
    // Message id m1 sets the notification id looked up below, the hashCode of m1.
    RemoteMessage message = new RemoteMessage.Builder().setMessageId("m1")
        .setNotification("Exhibit", "Now open").addData("link", "norverix://map?hz_id=12&hz_type=exhibit").build();
    // setClassName sends the intent to the library's service instead of the one the package
    // resolves.
    deliver(message.toIntent().setClassName(app, CircuitryMessagingService.class.getName()));
    Notification notification = shadowOf(manager).getNotification("m1".hashCode());
    assertShown(notification);
    assertEquals("Exhibit", notification.extras.getString(Notification.EXTRA_TITLE));
    // The content intent carries a back stack; its last intent is the activity opened on tap.
    Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
    Intent opened = intents[intents.length - 1];
    assertEquals(MapsActivity.class.getName(), opened.getComponent().getClassName());
    // hz_id 12 from the link's query becomes an extra on the map's intent.
    assertEquals("12", opened.getStringExtra("hz_id"));
  }
}
