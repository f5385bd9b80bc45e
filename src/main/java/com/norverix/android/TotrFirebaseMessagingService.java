/*
 * Turns each incoming push message into a notification titled with the app name and showing the
 * message's notification body; tapping it opens DirectoryActivity and dismisses it.
 */
package com.norverix.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norverix.android.directory.DirectoryActivity;

public class TotrFirebaseMessagingService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage message) {
		Context context = this;
		Intent intent = new Intent(context, DirectoryActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// FLAG_ONE_SHOT lets this pending intent fire only once; request code 0 is shared by every
		// notification.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "miscellaneous")
				.setSmallIcon(R.drawable.notification_logo)
				.setContentTitle(getResources().getString(R.string.app_name))
				.setContentText(message.getNotification() != null ? message.getNotification().getBody() : null)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setContentIntent(pendingIntent);

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// From API 26 a notification needs an existing channel, so the "miscellaneous" channel
		// named in the builder is created first; creating it again later has no effect.
		if (Build.VERSION.SDK_INT >= 26)
			manager.createNotificationChannel(new NotificationChannel("miscellaneous", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		// The fixed id 0 makes each new message replace the previous notification instead of
		// stacking.
		manager.notify(0, builder.build());
	}
}
