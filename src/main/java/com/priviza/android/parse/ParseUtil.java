/*
 * Turns resource references such as "@type/name" into Android resource ids, returning 0 for null,
 * non-reference or unknown values.
 */
package com.priviza.android.parse;

import android.content.Context;

public class ParseUtil {

	public static int resolveResource(Context context, String attributeValue){
		int resource = 0;
		String id = null;
		if (attributeValue != null) {
			if (attributeValue.startsWith("@")) {
				// "@drawable/icon" splits on "@" or "/" into "", "drawable" and "icon", giving the
				// type at index 1 and the name at index 2.
				final String[] res = attributeValue.split("@|/");
				id = res[2];
				resource = getResourceId(context, id, res[1]);
			}
		}
		return resource;
	}
	
	public static int getResourceId(final Context context, final String id, final String def) {
		int result = 0;
		if (id != null) {
			// getIdentifier returns 0 when no resource matches.
			result = context.getResources().getIdentifier(id, def, context.getPackageName());
		}
		return result;
	}

}
