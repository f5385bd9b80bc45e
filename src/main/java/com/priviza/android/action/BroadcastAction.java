/*
 * Sends an app-local broadcast of an Intent built once in onInitialize, which must run before
 * onAction.
 */
package com.priviza.android.action;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastAction implements Action, Initializable {

	private Intent action;

	@Override
	public void onAction(Event event) {
		LocalBroadcastManager.getInstance(event.getActivity())
			.sendBroadcast(action);
	}

	@Override
	public void onInitialize(String uri) {
		action = new Intent(uri.split("broadcast://")[1]);
	}

}
