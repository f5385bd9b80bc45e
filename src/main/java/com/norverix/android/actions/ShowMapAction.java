/*
 * Holds the "map_url" column read in onDataAvailable and, when the action fires, starts an
 * ACTION_VIEW intent for that URI from the event's activity.
 */
package com.norverix.android.actions;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.priviza.android.action.Event;
import com.priviza.android.action.SimpleActionWithAnalytics;
import com.priviza.android.util.CursorUtil;

public class ShowMapAction extends SimpleActionWithAnalytics {

    private String url;

    @Override
    protected void doAction(Event eventFired) {

        // An empty or missing map URL leaves the action doing nothing.
        if (!TextUtils.isEmpty(url)) {
            final Uri uri = Uri.parse(url);
            Intent showMapIntent = new Intent(Intent.ACTION_VIEW, uri);
            eventFired.getActivity().startActivity(showMapIntent);
        }
    }

    @Override
    protected void onDataAvailable(Cursor... cursors) {
        url = CursorUtil.getValue("map_url", cursors);
    }
}
