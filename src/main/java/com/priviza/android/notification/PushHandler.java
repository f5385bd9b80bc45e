/*
 * Callback that receives each push's message id and flattened string payload.
 */
package com.priviza.android.notification;

import android.content.Context;

import java.util.Map;

public interface PushHandler {
	
	void handleMessage(Context ctx, String tag, Map<String, String> data);
	
}
