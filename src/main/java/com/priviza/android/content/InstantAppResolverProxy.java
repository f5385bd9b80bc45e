/*
 * Implements the resolver interface for instant apps by calling providers created in-process by
 * InstantAppProviderUtil instead of going through a ContentResolver. Aspect names become
 * authority-only content uris under the package name. Change notifications and observers go to the
 * InstantAppURINotificationManager singleton. Query methods return an empty cursor in place of a
 * missing result, while insert, update, delete and getType call the provider found for the uri.
 */
package com.priviza.android.content;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.priviza.android.net.BaseDataAccessor;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.DataAccessorUtil;
import com.priviza.android.util.CursorUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;

class InstantAppResolverProxy implements ResolverProxy {

    private Application context;
    private String packageName;

    InstantAppResolverProxy(Context context) {
        // Keeps the application context because the provider lookup needs an Application; the cast
        // requires getApplicationContext to return one.
        this.context = (Application) context.getApplicationContext();
        packageName = context.getPackageName();
    }

    @Override
    public Cursor query(Uri uri) {
        Cursor result = InstantAppProviderUtil.query(context, uri);
        // An empty cursor is returned in place of null, so callers can iterate without a null
        // check.
        return result == null ? CursorUtil.emptyCursor() : result;
    }

    @Override
    public Cursor query(String aspect) {
        Cursor result = InstantAppProviderUtil.query(context, makeUri(aspect));
        return result == null ? CursorUtil.emptyCursor() : result;
    }

    @Override
    public Uri makeUri(String aspect) {
        return Uri.parse("content://" + packageName + "." + aspect);
    }

    @Override
    public Cursor query(Uri aspectUri, String value) {
        Cursor result = InstantAppProviderUtil.query(context, aspectUri, value);
        return result == null ? CursorUtil.emptyCursor() : result;
    }

    @Override
    public boolean check(String aspect, String... values) {
        Uri uri = makeUri(aspect);
        Uri.Builder builder = uri.buildUpon();
        // Values are read as key and value pairs. With an odd count the last key is ignored, so
        // (a, 1, b) adds only a=1.
        for (int i = 0; i < values.length - 1; i+=2) {
            builder.appendQueryParameter(values[i], values[i + 1]);
        }
        boolean result = false;
        Cursor cursor = InstantAppProviderUtil.query(context, builder.build());
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // True only when the first column of the first row parses as "true", ignoring
                    // case. No provider or an empty cursor gives false.
                    result = Boolean.parseBoolean(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public DataAccessor queryDataAccessor(String aspect) {
        Cursor cursor = InstantAppProviderUtil.query(context, makeUri(aspect));
        // The cursor is unwrapped before it is closed, and a missing result becomes an empty
        // BaseDataAccessor.
        DataAccessor result = cursor == null ? null : DataAccessorUtil.unwrapCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return result == null ? new BaseDataAccessor() : result;
    }

    @Override
    public Cursor queryCachedData(String aspect) {
        // Differs from query(aspect) only by the ui_allowed=true parameter.
        Uri targetUri = makeUri(aspect).buildUpon().appendQueryParameter("ui_allowed", "true").build();
        Cursor result = InstantAppProviderUtil.query(context, targetUri);
        return result == null ? CursorUtil.emptyCursor() : result;
    }

    @Override
    public int delete(String aspect) {
        Uri uri = makeUri(aspect);
        ContentProvider provider = getProvider(context, uri);
        return provider.delete(uri, null, null);
    }

    private ContentProvider getProvider(Application context, Uri uri) {
        return InstantAppProviderUtil.getContentProviderForUri(context, uri);
    }

    @Override
    public int delete(Uri aspectUri) {
        ContentProvider provider = getProvider(context, aspectUri);
        return provider.delete(aspectUri, null, null);
    }

    @Override
    public Uri insert(String aspect, DataAccessor data) {
        ContentValues values = new ContentValues();
        // Null data inserts an empty set of values rather than null.
        if (data != null) {
            DataAccessorUtil.addToValues(data, values);
        }
        return insert(makeUri(aspect), values);
    }

    @Override
    public Uri insert(String aspect, ContentValues contentValues) {
        return insert(makeUri(aspect), contentValues);
    }

    @Override
    public Uri insert(Uri aspectUri) {
        // Unlike insert(String), this passes null values to the provider.
        return insert(aspectUri, null);
    }

    @Override
    public Uri insert(String aspect) {
        return insert(makeUri(aspect), new ContentValues());
    }

    @Override
    public Cursor insertAndGetResults(String aspect, DataAccessor data) {
        // The query runs on whatever uri the provider's insert returned.
        return query(insert(aspect, data));
    }

    @Override
    public String getType(Uri uri) {
        ContentProvider provider = getProvider(context, uri);
        return provider.getType(uri);
    }

    @Override
    public void notifyChange(Uri uri) {
        // Goes through the shared manager, the same one this proxy registers observers with.
        InstantAppURINotificationManager.getInstance().notifyChange(uri);
    }

    @Override
    public int update(Uri aspectUri) {
        ContentProvider provider = getProvider(context, aspectUri);
        return provider.update(aspectUri, new ContentValues(), "", new String[0]);
    }

    @Override
    public int update(Uri aspectUri, ContentValues values, String actionType) {
        ContentProvider provider = getProvider(context, aspectUri);
        // The action type is passed to the provider as the selection string.
        return provider.update(aspectUri, values, actionType, new String[0]);
    }

    @Override
    public void unregisterContentObserver(ContentObserver contentObserver) {
        InstantAppURINotificationManager.getInstance().unregisterContentObserver(contentObserver);
    }

    @Override
    public void registerContentObserver(Uri uri, boolean notifyForDescendants, ContentObserver contentObserver) {
        InstantAppURINotificationManager.getInstance().registerContentObserver(uri, notifyForDescendants, contentObserver);
    }

    @Override
    public ContentResolver getResolver() {
        return null;
    }

    @Override
    public InputStream openInputStream(Uri fileUri) throws FileNotFoundException {
        return null;
    }

    @Override
    public Uri insert(Uri aspectUri, ContentValues contentValues) {
        ContentProvider provider = getProvider(context, aspectUri);
        return provider.insert(aspectUri, contentValues);
    }
}
