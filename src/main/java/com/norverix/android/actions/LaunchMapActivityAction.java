/*
 * Reads the "id" and "hzType" columns from the bound cursors in onDataAvailable, and doAction
 * later passes them to MapsActivity.start as title and type.
 */
package com.norverix.android.actions;

import android.database.Cursor;
import android.text.TextUtils;

import com.priviza.android.action.Event;
import com.priviza.android.action.SimpleActionWithAnalytics;
import com.priviza.android.util.CursorUtil;
import com.norverix.android.maps.MapsActivity;

public class LaunchMapActivityAction extends SimpleActionWithAnalytics {

    private String type;
    private String title;

    @Override
    protected void doAction(Event eventFired) {
        // An empty or null id means no map is opened.
        if (!TextUtils.isEmpty(title)) {
            MapsActivity.start(eventFired.getActivity(), title, type);
        }
    }

    @Override
    protected void onDataAvailable(Cursor... cursors) {
        title = CursorUtil.getValue("id", cursors);
        type = CursorUtil.getValue("hzType", cursors);
    }
}
