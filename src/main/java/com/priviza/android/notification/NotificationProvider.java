/*
 * Content provider that stores its "notification" URI in a static field when created. URI()
 * returns null until onCreate has run.
 */
package com.priviza.android.notification;

import android.net.Uri;

import com.priviza.android.content.DataContentProvider;
import com.priviza.android.util.UriUtil;

public class NotificationProvider extends DataContentProvider {

	private static Uri uri;
	
	public static Uri URI() {
		return uri;
	}
	
	@Override
	public boolean onCreate() {
		super.onCreate();
		
		uri = UriUtil.make(getContext(), "notification");
		
		return true;
	}
	
}
