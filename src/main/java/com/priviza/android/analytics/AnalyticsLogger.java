/*
 * Sends screen views and events to the analytics content provider through a ResolverProxy. A
 * single instance is used. initialize must run first to create the resolver and the "analytics"
 * and "analytics/screenview" URIs; before that, every log call only writes a warning. For
 * DataAccessor records, the provider is first queried for the keys the event needs, and the
 * matching fields are copied into the inserted values.
 */
package com.priviza.android.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.priviza.android.content.ResolverFactory;
import com.priviza.android.content.ResolverProxy;
import com.priviza.android.logging.Logger;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.DataAccessorCursor;
import com.priviza.android.net.DataAccessorUtil;

public class AnalyticsLogger {

    private static AnalyticsLogger instance = new AnalyticsLogger();
    public  static AnalyticsLogger getInstance() {return instance;}
    private ResolverProxy resolver;
    private Uri uri;
    private Uri screenUri;

    void initialize(final Context context) {
        resolver = ResolverFactory.create(context);
        uri = resolver.makeUri("analytics");
        screenUri = resolver.makeUri("analytics/screenview");
    }

    private AnalyticsLogger() {}

    /**
     * Each row of the provider's answer names one key in its first column. A plain key is looked
     * up by column name in every given cursor, so a later cursor's value replaces an earlier one.
     * A "*" row copies all fields of every cursor and ends the scan, so any rows after it are
     * ignored. This method is only called after logEvent has checked the resolver.
     */
    private ContentValues getValuesForEventId(String eventId, Cursor... cursors) {
        Cursor cursor = null;
        ContentValues cv = new ContentValues();
        cursor = resolver.query(uri.buildUpon()
                .appendQueryParameter("event-id", eventId).build(),
                eventId);
        boolean wildcard;
        while (cursor.moveToNext()) {

            wildcard = cursor.getString(0).equals("*");
            if(!wildcard) {
                for (Cursor c : cursors) {
                    String columnId = cursor.getString(0);
                    int index = c.getColumnIndex(columnId);
                    if (index != -1) {
                        String value = c.getString(index);
                        cv.put(columnId, value);
                    }
                }
            } else {
                for (Cursor c : cursors) {
                    if(c instanceof DataAccessorCursor) {
                        DataAccessor mirror = DataAccessorUtil.unwrapCursor(c);
                        if(mirror!=null) {
                            // Null fields are skipped here, while the column loop below copies
                            // nulls as well.
                            mirror.forEachField((key, value)->{
                                if(value != null) {
                                    cv.put(key,String.valueOf(value));
                                }
                                return false;
                            });
                        }
                    } else {
                        for (int i = 0; i < c.getColumnCount(); i++) {
                            String columnId = c.getColumnName(i);
                            String value = c.getString(i);
                            cv.put(columnId, value);
                        }
                    }
                }
                break;
            }
        }
        cursor.close();
        return cv;
    }

    public void logScreen(String screenId) {
        logScreen(screenId, new ContentValues());
    }

    public void logScreen(String screenId, ContentValues cv) {
        if(resolver!=null) {
            // Writes the screen id into the caller's ContentValues, so the caller's object is
            // changed.
            cv.put("screen-id", screenId);
            resolver.insert(screenUri, cv);
        } else {
            Logger.getGlobal().log("Resolver is NULL, There may be a problem with the AnalyticsProvider");
        }
    }

    public void logEvent(String eventId, ContentValues cv) {
        if(resolver!=null) {
            // The event id travels as the "event-id" query parameter. cv is inserted as given,
            // with no lookup of required keys.
            resolver.insert(uri.buildUpon()
                    .appendQueryParameter("event-id", eventId).build(), cv);
        } else {
            Logger.getGlobal().log("Resolver is NULL, There may be a problem with the AnalyticsProvider");
        }

    }

    public void logEvent(String eventId, DataAccessor record) {
        if(resolver!=null) {
            ContentValues cv = getValuesForEventId(eventId, new DataAccessorCursor(record));
            resolver.insert(uri.buildUpon()
                    .appendQueryParameter("event-id", eventId).build(), cv);
        } else {
            Logger.getGlobal().log("Resolver is NULL, There may be a problem with the AnalyticsProvider");
        }
    }

    /**
     * build returns the same ContentValues it filled, so put calls after build still change it.
     */
    public static class ContentValuesBuilder {
        private ContentValues values = new ContentValues();
        public ContentValuesBuilder() {}

        public ContentValuesBuilder put(String id, String value) {
            values.put(id, value);
            return this;
        }

        public ContentValues build() {
            return values;
        }
    }

}
