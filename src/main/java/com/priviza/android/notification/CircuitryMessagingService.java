/*
 * Flattens each incoming Firebase message into one string map, data payload first, then
 * notification fields. It passes that map and the message id to a PushHandler chosen by
 * getPushHandler.
 */
package com.priviza.android.notification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class CircuitryMessagingService extends FirebaseMessagingService {
	
	private PushHandler handler;
	
	{
		// Runs during construction, before any subclass constructor body, so an override of
		// getPushHandler cannot rely on subclass fields.
		handler = getPushHandler();
	}
	
	/**
	 * Provides a handler that enables the service to take arbitrary action upon message receipt.
	 */
	protected PushHandler getPushHandler() {
		return new PushHandlerImpl();
	}
	
	@Override
	public void onMessageReceived(RemoteMessage message) {
		if(handler != null) {
			RemoteMessage.Notification notif = message.getNotification();

			Map<String, String> data = new HashMap<>();

			if(message.getData() != null)
				data.putAll(message.getData());

			if(notif != null) {
				// Notification fields overwrite data keys of the same name and may store null
				// values.
				data.put("title",  notif.getTitle());
				data.put("body",   notif.getBody() );
				data.put("color",  notif.getColor());
				data.put("action", notif.getClickAction());
				data.put("sound",  notif.getSound());
				data.put("tag",    notif.getTag());
			}

			String id = message.getMessageId();

			if(id == null){
				// Every message without an id shares this placeholder. Their notifications then
				// get the same hashed id and replace one another.
				id = "In Absence";
			}

			handler.handleMessage(getApplicationContext(), id, data);
		}
	}
}
