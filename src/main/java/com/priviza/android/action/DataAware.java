/*
 * Lets an object receive a single cursor of data.
 */
package com.priviza.android.action;

import android.database.Cursor;

public interface DataAware {

	void onDataReady(Cursor cursor);
}
