package com.priviza.android.notification;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public class PushModel {
	
	private final Map<String, String> data;
	private       String            id;
	private       String  defaultSubject;
	
	public PushModel(String id, Map<String, String> data) {
		this.data =     data;
		this.id   =       id;
	}
	
	/**
	 * Sets the default subject to be used when no subject can be resolved out of the payload.
	 */
	public void setDefaultSubject(String sub) {
		defaultSubject = sub;
	}
	
	/**
	 * Returns the subject if set, otherwise the title, otherwise the default subject.
	 */
	public String getSubject() {
		// An empty value counts as absent at each step.
		String           sub = data.get("subject");
		
		if(TextUtils.isEmpty(sub))
			sub = data.get("title");
		
		if(TextUtils.isEmpty(sub))
			sub = defaultSubject;
		
		return sub;
	}
	
	/**
	 * Gleans the message from the payload.
	 * @return The "message" field, otherwise the "default" field, otherwise the "body" field.
	 */
	public String getMessage() {
		String message = data.get("message");
		
		if(TextUtils.isEmpty(message))
			message = data.get("default");
		
		if(TextUtils.isEmpty(message))
			message = data.get("body");
		
		// Null when none of the three fields is set.
		return message;
	}
	
	/**
	 * Returns the link specified in the payload.
	 */
	public String getLink() {
		return data.get("link");
	}
	
	public boolean linkStartsWith(String str) {
		String link = getLink();
		
		return link != null && link.startsWith(str);
	}
	
	/**
	 * Returns if the given string is within the current link.
	 */
	public boolean linkContains(String sub) {
		String link = getLink();
		
		return link != null && link.contains(sub);
	}
	
	public boolean linkEquals(String with) {
		String link = getLink();
		
		return link != null && link.equals(with);
	}
	
	public String get(String key) {
		String     val = data.get(key);
		
		// Never null, so getRule gives "" when there is no rule.
		if(val == null)
			val = "";
		
		return val;
	}
	
	public String getRule() {
		return get("rule");
	}
	
	public String getLastSegmentOfLink() {
		String     link = getLink();
		// Throws when there is no link. "a/b/item?x=1#top" gives "item"; "a/b/" gives "b", because
		// trailing empty segments are dropped.
		String[] segs = link.split("/");
		return segs[segs.length - 1].split("\\?|#")[0];
	}
	
	public String getLinkFragment() {
		String  fragment = null;
		
		try {
			// Text between the first and second '#': "x#y#z" gives "y". No link, no '#', or "x#"
			// gives null.
			fragment = getLink().split("#")[1];
		} catch(Throwable t) {
			Log.d("PushModel", "No fragment in link: " + getLink());
		}
		
		return fragment;
	}
	
	public String getId() {
		return id;
	}
	
	public int    getIdHash() {
		// Throws when id is null.
		return id.hashCode();
	}
	
	public String getIconIdentifier() {
		return data.get("icon_id");
	}
	
	public int getColor() {
		int color = 0;
		
		try {
			// A missing or unparsable color gives 0.
			color = Color.parseColor(data.get("color"));
		} catch(Throwable t) {}
		
		return color;
	}
	
}
