/*
 * Turns a push link into the Intent a notification opens. The condition evaluator maps the link to
 * a LaunchInfo. Its component becomes the target class, and its params plus the link's query
 * parameters become extras. When no LaunchInfo results, the app's launch intent is returned.
 */
package com.priviza.android.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.priviza.android.logging.Logger;
import com.priviza.android.script.AccessUtil;
import com.priviza.android.script.Evaluator;
import com.priviza.android.util.MapUtil;

class LinkResolver {
	
	Evaluator condition;
	
	Intent getActionIntent(Context context, String link) {
		Intent i   = null;
		// condition is set by NotificationParser. A null result means no case matched the link.
		LaunchInfo info = (LaunchInfo) condition.evaluateWithParameters(MapUtil.newObjectMap("link", link));
		
		if(info != null) {
			Class cls = AccessUtil.getClassForName(info.component);
			i         = new Intent(context, cls);
			
			i.setAction("com.priviza.android.notification.NOTIFICATION_OPENED");
			
			if(info.params != Bundle.EMPTY) {
				for(String key: info.params.keySet()) {
					Object val = info.params.get(key);
					
					if(val instanceof Uri) {
						i.putExtra(key, (Uri) val);
					} else if(val instanceof String) {
						String str = (String) val;
						
						// A string param written as an expression is evaluated against the link,
						// so its value comes from the link itself.
						if(Evaluator.isExpression(str))
							val = Evaluator.compile(str).evaluate(link);
						
						i.putExtra(key, (String) val);
					} else if(val instanceof Long)
						i.putExtra(key, (long) val);
					else if(val instanceof Integer)
						i.putExtra(key, (int) val);
					else if(val instanceof Class)
						i.putExtra(key, (Class) val);
				}
			}
			
			try {
				Uri uri = Uri.parse(link);
				
				i.putExtra("uri", uri);
				
				// Query parameters are added after params, so a query value replaces a param extra
				// of the same name.
				for(String key: uri.getQueryParameterNames()) {
					i.putExtra(key, uri.getQueryParameter(key));
				}
			} catch(Throwable t) {
				Logger.getGlobal().log("Problem parsing notification URI", t);
			}
		}
		
		if(i == null)
			i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		
		return i;
	}
}
