/*
 * Holds the push configuration parsed from an XML resource named in manifest metadata: payload
 * defaults, link resolver, actions and device register. It is kept as a process-wide singleton.
 * getInstance builds it on first use and registers activity lifecycle callbacks. The push services
 * then ask it for icons, the default subject, target intents and device registration.
 */
package com.priviza.android.notification;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.priviza.android.action.ActionInfo;
import com.priviza.android.logging.Logger;
import com.priviza.android.util.ActiveActivityLifecycleCallbacks;
import com.priviza.android.util.AppUtil;

import java.util.Map;

public class NotificationCenter {
	
	/**
	 * Stays null if building fails, and each later getInstance call tries again.
	 */
	private static NotificationCenter sInstance;
	private LinkResolver linkResolver;
	private Map<Object, ActionInfo>            actions;
	private Map<String, PayloadIdentifier> payloadIdentifiers;
	private DeviceRegister register;
	private ActiveActivityLifecycleCallbacks activeActivityCallbacks;
	
	public static synchronized NotificationCenter getInstance(Context ctx) {
		if(sInstance == null) {
			try {
				String                 ns = ctx.getPackageName();
				ApplicationInfo appInfo = AppUtil.getApplicationInfo(ctx);
				// The metadata key is the package name plus ".notification". If the key is absent,
				// getInt yields 0, and the parse that follows is expected to throw into the catch
				// below.
				int                   res = appInfo.metaData.getInt(ns + ".notification");
				
				sInstance = new NotificationParser().parse(ctx, res);
				
				// Track the currently active activity
				ActiveActivityLifecycleCallbacks callbacks = new ActiveActivityLifecycleCallbacks();
				((Application)ctx.getApplicationContext()).registerActivityLifecycleCallbacks(callbacks);
				// Callbacks are registered only when the singleton is first built, so there is
				// never more than one set.
				sInstance.setActiveActivityCallbacks(callbacks);
			} catch(Throwable t) {
				t.printStackTrace();
			}
		}
		
		return sInstance;
	}
	
	/** Disambiguates "pushes" from other potential intents. */
	public static boolean isPushIntent(Intent intent) {
		// Matches the prefix of the action LinkResolver puts on notification intents.
		return intent.getAction() != null && intent.getAction().startsWith("com.priviza.android.notification");
	}
	
	public String getDefaultSubject() {
		// Requires a "subject" entry under payload-identifiers; without one, get returns null and
		// this throws.
		return payloadIdentifiers.get("subject").getDefaultAsString();
	}
	
	/** Resolves a resource id by name and type, or 0 when no name is given. */
	protected int getResourceId(Context context, String key, String root) {
		// getIdentifier returns 0 when no resource has that name.
		return key != null ? context.getResources().getIdentifier(key, root, context.getPackageName()) : 0;
	}
	
	public int getIcon(Context context, String key) {
		int res = getResourceId(context, key, "drawable");
		
		// The fallback requires an "icon" identifier whose default is an Integer.
		if(res <= 0)
			res = payloadIdentifiers.get("icon").getDefaultAsInt();
		
		return res;
	}
	
	/** Returns the intent that corresponds to the launching of an app (often an activity) for the given push. */
	public Intent getIntent(Context context, PushModel model) {
		return linkResolver.getActionIntent(context, model.getLink());
	}
	
	public void setLinkResolver(LinkResolver resolver) {
		linkResolver = resolver;
	}
	
	public void setActions(Map<Object, ActionInfo> actions) {
		this.actions = actions;
	}
	
	public void setPayloadIdentifiers(Map<String, PayloadIdentifier> payload) {
		this.payloadIdentifiers = payload;
	}
	
	public void registerDevice(Context context, String token) {
		if(register != null) {
			try {
				// Register failures are logged, not thrown, so CircuitryInstanceIdService still
				// marks the token as sent.
				register.registerDevice(context, token);
			} catch (Exception e) {
				Logger.getGlobal().log("Device registration unsuccessful: ", e);
			}
		}
	}
	
	public void setDeviceRegister(DeviceRegister register) {
		this.register = register;
	}
	
	public void setActiveActivityCallbacks(ActiveActivityLifecycleCallbacks activeActivityCallbacks) {
		this.activeActivityCallbacks = activeActivityCallbacks;
	}
	
	public ActiveActivityLifecycleCallbacks getActiveActivityCallbacks(){
		return activeActivityCallbacks;
	}
	
}
