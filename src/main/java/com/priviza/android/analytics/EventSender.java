package com.priviza.android.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.priviza.android.content.AsyncOperation;
import com.priviza.android.util.UriUtil;

import java.util.Map;

/**
 * Inserts into the "analytics" URI; the provider sends the event named by the event-id query
 * parameter.
 */
public class EventSender extends AsyncOperation<Uri> {
	
	/**
	 * Never filled here, so only the event's configured params reach the provider.
	 */
	private ContentValues values = new ContentValues();

	public EventSender(Context c) {
		super(c, UriUtil.make(c, "analytics"));
	}
	
	public void setScreenName(String name) {
	}
	
	public void send(String eventId) {
		appendQueryParameter("event-id", eventId); 
		execute();
	}
	
	/**
	 * Sends the event identified by the given id. The passed data
	 * is not forwarded with the event.
	 * @param eventId The name that represents your event
	 * @param data The event data
	 */
	public void sendWithParameters(String eventId, Cursor data) {
		appendQueryParameter("event-id", eventId); 
		execute();
	}

	public void sendWithParameters(String eventId, Map<String, String> data) {
		appendQueryParameter("event-id", eventId); 
		execute();
	}
	
	public void sendWithParameters(String eventId, String... params) {
		appendQueryParameter("event-id", eventId); 
		execute();
	}

	@Override
	protected Uri doOperation() {
		Uri ret = getResolverProxy().insert(getUri(), values);
		// A null insert result becomes Uri.EMPTY, so onComplete never gets null.
		return ret==null ? Uri.EMPTY : ret;
	}

	@Override
	protected void onComplete(Uri results) {
	}
}
