/*
 * Calls inflate on a single ViewInflater on a background thread and hands the resulting View to
 * onPostExecute, which runs on the UI thread.
 */
package com.priviza.android.widget;

import android.os.AsyncTask;
import android.view.View;

/**
 * This task does NOT update the UI!!!
 */
public class AsyncViewInflaterTask extends AsyncTask<ViewInflater, Void, View> {
	@Override
	protected final View doInBackground(ViewInflater... params) {
		// Anything other than exactly one inflater throws instead of being ignored.
		if ( params.length == 1 ) {
			return params[0].inflate();
		} else if ( params.length > 1 ) {
			throw new IllegalArgumentException("Too many arguments to this function.");
		} else {
			throw new IllegalArgumentException("Insufficient number of arguments to this function.");
		}
	}
}
