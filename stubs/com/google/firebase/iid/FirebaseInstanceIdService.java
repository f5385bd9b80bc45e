/*
 * Stand-in for Firebase's FirebaseInstanceIdService (no served release has it). A Service that,
 * when started for com.google.firebase.INSTANCE_ID_EVENT, calls onTokenRefresh on a thread of its
 * own.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
  public static final String ACTION_TOKEN_REFRESH = "com.google.firebase.INSTANCE_ID_EVENT";

  /** Called when the token is made or changed; read it with FirebaseInstanceId.getToken(). */
  public void onTokenRefresh() {
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Off the main thread, as in the real service: onTokenRefresh may wait on the network.
    new Thread(() -> {
      if (intent != null && ACTION_TOKEN_REFRESH.equals(intent.getAction())) {
        onTokenRefresh();
      }
      stopSelf(startId);
    }).start();
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
