/*
 * Opens an item's website in a Custom Tab and reports the tap to analytics: onDataAvailable stores
 * the title, id, label and website columns from the cursors, and doAction uses them each time the
 * action fires. The label decides which analytics event is sent.
 */
package com.norverix.android.actions;

import android.database.Cursor;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;

import com.priviza.android.action.Event;
import com.priviza.android.action.SimpleActionWithAnalytics;
import com.priviza.android.util.CursorUtil;
import com.norverix.android.FirebaseEventsSender;

public class ShowChromeTabAction extends SimpleActionWithAnalytics {

    private String url;
    private String itemId;
    private String itemName;
    private String category;

    @Override
    protected void doAction(Event eventFired) {

        // Without a URL no tab opens, but the tap is still reported below.
        if (!TextUtils.isEmpty(url)) {
            final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(eventFired.getContext(), Uri.parse(url));
        }

        // Only the exact label "Buy Tickets" counts as a ticket tap; any other label, null
        // included, is sent as a website tap.
        if ("Buy Tickets".equals(category)) {
            FirebaseEventsSender.getInstance().sendTapBuyTickets( eventFired.getActivity().getContentResolver(), url, itemId, itemName);
        } else {
            FirebaseEventsSender.getInstance().sendTapWebsite(eventFired.getActivity().getContentResolver(), url, itemId, itemName);
        }
    }

    @Override
    protected void onDataAvailable(Cursor... cursors) {
        itemName = CursorUtil.getValue("title", cursors);
        itemId = CursorUtil.getValue("id", cursors);
        category = CursorUtil.getValue("label", cursors);
        url = CursorUtil.getValue("website", cursors);
    }
}
