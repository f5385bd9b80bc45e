/*
 * Lets an object receive several cursors of data at once.
 */
package com.priviza.android.action;

import android.database.Cursor;

public interface DataAware2 {

	void onDataReady(Cursor... cursor);
}
