/*
 * Turns a flattened push payload into a system notification. handleMessage wraps the data in a
 * PushModel and lets a RuleProcessor accept or reject it by its rule field. It then builds the
 * notification from the model plus NotificationCenter's icon and intent. dispatchNotification
 * places an optional parent activity before the target on a back stack and posts the notification.
 */
package com.priviza.android.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NavUtils;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import java.util.Map;

public class PushHandlerImpl implements PushHandler {
	
	/**
	 * Provides a RuleProcessor that validates pushes.
	 */
	protected RuleProcessor getProcessor() {
		// A new processor is created for each message.
		return new RuleProcessorImpl();
	}
	
	@Override
	public void handleMessage(Context context, String id, Map<String, String> data) {
		NotificationCenter center = NotificationCenter.getInstance(context);
		
		if(center != null) {
			PushModel     model        = new PushModel(id, data);
			
			// Fall back to the configured default subject
			model.setDefaultSubject(center.getDefaultSubject());
			
			String        rule = model.getRule();
			
			// The rule is "" when the payload has no rule field.
			if(getProcessor().isAccepted(context, model, rule)) {
				// The channel id must match the channel that dispatchNotification creates on
				// Android O and later.
				NotificationCompat.Builder b = new NotificationCompat.Builder(context, "miscellaneous")
								.setAutoCancel(true)
								.setSmallIcon(center.getIcon(context, model.getIconIdentifier()))
								.setColor(model.getColor())
								.setContentTitle(model.getSubject())
								.setContentText (model.getMessage());
				
				Intent i = center.getIntent(context, model);
				
				if(i != null) {
					dispatchNotification(context, model, b, i);
				}
			}
		}
	}
	
	/** Issues the notification.*/
	protected void dispatchNotification(Context context, PushModel model, NotificationCompat.Builder b, Intent i) {
		// The "parent" extra holds a Class, e.g. a link-resolver param of type class. It is
		// removed so the target intent doesn't carry it.
		Class cls = (Class) i.getSerializableExtra("parent");
		
		// Build the back stack leading to the notification's target
		TaskStackBuilder builder = TaskStackBuilder.create(context);
		
		if(cls != null) {
			i.removeExtra("parent");
			
			// Adds the declared parent chain of cls; the next line adds cls itself, and the target
			// goes on top.
			builder.addParentStack(cls);
			
			try {
				builder.addNextIntent(createIntent(context, cls));
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		builder.addNextIntent(i);
		// With request code 0, pushes whose target intents differ only in extras share one
		// PendingIntent, and FLAG_UPDATE_CURRENT gives all of them the newest extras.
		b.setContentIntent(builder.getPendingIntent(
				0, PendingIntent.FLAG_UPDATE_CURRENT));
		
		// The id is the hash of the message id, so a repeated id replaces the earlier
		// notification.
		int        id      = model.getIdHash();
		NotificationManager mgr     = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating the channel on every post is allowed; an existing channel keeps its user
		// settings.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			mgr.createNotificationChannel(new NotificationChannel("miscellaneous", context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
		
		mgr.notify(id, b.build());
	}
	
	public static Intent createIntent(Context ctx, Class cls) throws PackageManager.NameNotFoundException {
		ComponentName componentName = new ComponentName(ctx, cls);
		// A class with no declared parent gets a main-activity intent; otherwise it gets a plain
		// component intent.
		return NavUtils.getParentActivityName(ctx, componentName) == null ? Intent.makeMainActivity(componentName) : new Intent().setComponent(componentName);
	}
}
