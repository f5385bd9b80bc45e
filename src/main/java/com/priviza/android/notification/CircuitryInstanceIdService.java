/*
 * Hands the Firebase messaging token to NotificationCenter's device register. A static flag keeps
 * it to one send per process until the token refreshes. onTokenRefresh clears the flag and sends
 * on the calling thread. The async variant runs the same send on AsyncTask's thread pool.
 */
package com.priviza.android.notification;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class CircuitryInstanceIdService extends FirebaseInstanceIdService {
	
	/**
	 * Plain static field with no synchronization, shared by the async and direct paths.
	 */
	private static boolean sTokenSentThisSession;
	
	@Override
	public void onTokenRefresh() {
		sTokenSentThisSession = false;
		
		sendRegistrationIfPossible(getApplicationContext());
	}
	
	/**
	 * Sends the token asynchronously.
	 * @param ctx Context of current request.
	 */
	public static void sendRegistrationIfPossibleAsync(Context ctx) {
		// The application context is kept so the background task doesn't hold on to the caller's
		// context.
		final Context appContext = ctx.getApplicationContext();
		
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				sendRegistrationIfPossible(appContext);
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Sends the token, at most once per session.
	 * @param ctx Context of current request.
	 */
	public static void sendRegistrationIfPossible(Context ctx) {
		if(!sTokenSentThisSession) {
			String token = FirebaseInstanceId.getInstance().getToken();
			// An empty or missing token leaves the flag unset, so a later call tries again.
			if(!TextUtils.isEmpty(token)) {
				NotificationCenter center = NotificationCenter.getInstance(ctx);
				if(center != null) {
					center.registerDevice(ctx, token);
				}
				
				// Set even when no NotificationCenter could be built, so no retry happens until
				// the next refresh.
				sTokenSentThisSession = true;
			}
		}
	}
}
