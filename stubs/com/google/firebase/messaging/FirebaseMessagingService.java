/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging), not the
 * real class. The served release (20.0.1) runs under Robolectric, but it is AndroidX-based and
 * needs firebase-iid 20.0.1, whose own com.google.firebase.iid.FirebaseInstanceId collides with
 * this project's instance-ID stand-in; its AndroidX resources clash with android.support 28's in
 * one aapt run; and messages come from Google's servers, which can't be had.
 * This plain Service takes a message delivered to it as an Intent whose extras are the message
 * (see RemoteMessage#toIntent) and hands it to onMessageReceived on the calling thread.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      Bundle extras = intent.getExtras();
      onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  /** Called for each message received; subclasses override it. */
  public void onMessageReceived(RemoteMessage message) {
  }
}
