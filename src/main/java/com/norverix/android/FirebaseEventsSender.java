/*
 * Records user actions as analytics events by inserting rows through a ContentResolver. Each
 * public send method builds a ContentValues map with the inner builder, holding only the keys that
 * event uses (item_id, item_name, content_type). It then hands the map, with an event name from
 * FirebaseAnalyticsKeys, to insertForEvent. That helper turns the event name into a URI with
 * AnalyticsUriBuilder and inserts the map there, so the event name travels in the URI while the
 * values travel as the row. The class keeps no state beyond its single lazily created instance, so
 * callers supply the resolver on every call.
 */
package com.norverix.android;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.norverix.android.util.AnalyticsUriBuilder;

public class FirebaseEventsSender {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FirebaseEventsSender instance = null;

    public static FirebaseEventsSender getInstance() {
        if (instance == null) {
            instance = new FirebaseEventsSender();
        }
        return instance;
    }

    /**
     * The event is identified only by the URI built from its name, while the values carry its
     * parameters; whatever provider is registered for that URI decides what the insert does.
     */
    private static void insertForEvent(ContentResolver contentResolver, String event, ContentValues contentValues) {
        AnalyticsUriBuilder analyticsUriBuilder = new AnalyticsUriBuilder(event);
        contentResolver.insert(analyticsUriBuilder.build(), contentValues);
    }

    private FirebaseEventsSender() {
    }

    public void sendSelectVFOption(ContentResolver contentResolver, String item_id, String item_name) {
        ContentValues contentValues = new FirebaseEventsSender.ContentValuesBuilder()
                .addItemID(item_id)
                .addItemName(item_name)
                .build();
        insertForEvent(contentResolver, FirebaseAnalyticsKeys.SELECT_FILTER, contentValues);
    }

    public void sendTapVFLocation(ContentResolver contentResolver, String item_id, String item_name) {
        ContentValues contentValues = new FirebaseEventsSender.ContentValuesBuilder()
                .addItemID(item_id)
                .addItemName(item_name)
                .build();
        insertForEvent(contentResolver, FirebaseAnalyticsKeys.SELECT_VF_LOCATION, contentValues);
    }

    /**
     * Exit events send an empty ContentValues, so only the event name reaches the provider.
     */
    public void sendExitViewFinder(ContentResolver contentResolver) {
        ContentValues contentValues = new FirebaseEventsSender.ContentValuesBuilder()
                .build();
        insertForEvent(contentResolver, FirebaseAnalyticsKeys.EXIT_VIEW_FINDER, contentValues);
    }

    public void sendSelectWFLocation(ContentResolver contentResolver, String item_id, String item_name) {
        ContentValues contentValues = new FirebaseEventsSender.ContentValuesBuilder()
                .addItemID(item_id)
                .addItemName(item_name)
                .build();
        insertForEvent(contentResolver, FirebaseAnalyticsKeys.SELECT_WF_LOCATION, contentValues);
    }

    public void sendAddDestination(ContentResolver contentResolver, String item_id, String item_name) {
        ContentValues contentValues = new FirebaseEventsSender.ContentValuesBuilder()
                .addItemID(item_id)
                .addItemName(item_name)
                .build();
        insertForEvent(contentResolver, FirebaseAnalyticsKeys.ADD_WF_LOCATION, contentValues);
    }

    /**
     * Floor changes carry just item_name, with no item_id.
     */
    public void sendSelectFloor(ContentResolver contentResolver, String item_name) {
        ContentValues contentValues = new FirebaseEventsSender.ContentValuesBuilder()
                .addItemName(item_name)
                .build();
        insertForEvent(contentResolver, FirebaseAnalyticsKeys.CHANGE_LEVEL, contentValues);
    }

    /**
     * The boolean is stored as text, so the item_name value is "true" or "false".
     */
    public void sendSelectAccessibility(ContentResolver contentResolver, boolean status) {
        ContentValues contentValues = new FirebaseEventsSender.ContentValuesBuilder()
                .addItemName(String.valueOf(status))
                .build();
        insertForEvent(contentResolver, FirebaseAnalyticsKeys.ACTIVATE_ACCESSIBILITY, contentValues);
    }

    public void sendExitWayFinding(ContentResolver contentResolver) {
        ContentValues contentValues = new FirebaseEventsSender.ContentValuesBuilder()
                .build();
        insertForEvent(contentResolver, FirebaseAnalyticsKeys.EXIT_WAYFINDING, contentValues);
    }

    /**
     * Website and ticket taps are the only events that also send content_type, alongside item_id
     * and item_name.
     */
    public void sendTapWebsite(ContentResolver contentResolver, String content_type, String item_id, String item_name ) {
        ContentValues contentValues = new FirebaseEventsSender.ContentValuesBuilder()
                .addContentType(content_type)
                .addItemID(item_id)
                .addItemName(item_name)
                .build();
        insertForEvent(contentResolver, FirebaseAnalyticsKeys.VIEW_WEBSITE, contentValues);
    }

    public void sendTapBuyTickets(ContentResolver contentResolver, String content_type, String item_id, String item_name ) {
        ContentValues contentValues = new FirebaseEventsSender.ContentValuesBuilder()
                .addContentType(content_type)
                .addItemID(item_id)
                .addItemName(item_name)
                .build();
        insertForEvent(contentResolver, FirebaseAnalyticsKeys.BUY_TICKETS, contentValues);
    }

    /**
     * Sends the ENTER_WAYFINDING event with no values, pairing with sendExitWayFinding.
     */
    public void sendEnterViewFinding(ContentResolver contentResolver) {
        ContentValues contentValues = new FirebaseEventsSender.ContentValuesBuilder()
                .build();
        insertForEvent(contentResolver, FirebaseAnalyticsKeys.ENTER_WAYFINDING, contentValues);
    }

    /**
     * Wraps one ContentValues map; each add call puts a single key and returns the builder for
     * chaining. Calling the same add twice keeps only the later value, since put replaces an
     * existing key.
     */
    private class ContentValuesBuilder {
        private ContentValues contentValues;

        ContentValuesBuilder() {
            contentValues = new ContentValues();
        }

        public FirebaseEventsSender.ContentValuesBuilder addItemID(String itemID) {
            contentValues.put("item_id", itemID);
            return this;
        }

        public FirebaseEventsSender.ContentValuesBuilder addItemName(String itemName) {
            contentValues.put("item_name", itemName);
            return this;
        }

        public FirebaseEventsSender.ContentValuesBuilder addContentType(String contentType) {
            contentValues.put("content_type", contentType);
            return this;
        }

        public FirebaseEventsSender.ContentValuesBuilder addItemCategory(String itemCategory) {
            contentValues.put("item_category", itemCategory);
            return this;
        }

        /**
         * Returns the builder's own map rather than a copy, so further add calls would change a
         * map already handed out.
         */
        public ContentValues build() {
            return contentValues;
        }
    }
}
