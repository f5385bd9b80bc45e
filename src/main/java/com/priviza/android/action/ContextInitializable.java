/*
 * Lets an object be set up from a context, a uri and aliases.
 */
package com.priviza.android.action;

import android.content.Context;

import com.priviza.android.util.Alias;

import java.util.List;

public interface ContextInitializable {
	void onInitialize(Context context, String uri, List<Alias> aliases);
}
