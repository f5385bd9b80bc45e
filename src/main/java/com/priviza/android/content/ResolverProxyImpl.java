/*
 * Implements ResolverProxy by passing each call to the context's ContentResolver. Short model
 * names become content URIs through makeUri. Queries that return a null cursor give back an empty
 * cursor, and queryDataAccessor gives back an empty BaseDataAccessor instead of null, so callers
 * do not have to check for null.
 */
package com.priviza.android.content;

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

/**
 * Implementation for non-instant apps.
 */
class ResolverProxyImpl implements ResolverProxy {
    private final ContentResolver resolver;
    /**
     * Captured once in the constructor and used as the prefix of every authority built by makeUri.
     */
    private String packageName;

    public ResolverProxyImpl(Context context) {
        resolver = context.getContentResolver();
        packageName = context.getPackageName();
    }

    @Override
    public Cursor query(Uri uri) {
        // A provider can return a null cursor. It is replaced here with an empty one.
        Cursor c = resolver.query(uri, null, null, null, null);

        if (c == null) {
            c = CursorUtil.emptyCursor();
        }

        return c;
    }

    @Override
    public ContentResolver getResolver() {
        return resolver;
    }

    @Override
    public Uri makeUri(String name) {
        return Uri.parse("content://" + packageName + "." + name);
    }

    @Override
    public Cursor query(String uri) {
        Cursor c = resolver.query(makeUri(uri), null, null, null, null);

        if (c == null) {
            c = CursorUtil.emptyCursor();
        }

        return c;
    }

    @Override
    public Cursor query(Uri uri, String selection) {
        Cursor c = resolver.query(uri, null, selection, null, null);

        if (c == null) {
            c = CursorUtil.emptyCursor();
        }

        return c;

    }

    @Override
    public boolean check(String string, String... parameters) {
        Uri.Builder builder = makeUri(string).buildUpon();
        boolean result;

        // Walks the pairs in steps of two and ignores a trailing odd element. For {"k","v","x"}
        // only k=v is added, because i=2 fails 2 < 2.
        for (int i = 0; i < parameters.length - 1; i += 2) {
            builder.appendQueryParameter(parameters[i], parameters[i + 1]);
        }

        Cursor c = resolver.query(builder.build(), null, null, null, null);

        if (c != null) {
            try {
                // The result is true only when there is a first row and its first column parses as
                // true, with case ignored. The cursor is closed whichever way this ends.
                result = c.moveToFirst() && Boolean.parseBoolean(c.getString(0));
            } finally {
                c.close();
            }
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public DataAccessor queryDataAccessor(String uri) {
        Cursor c = resolver.query(makeUri(uri), null, null, null, null);
        DataAccessor data;

        if (c == null) {
            data = null;
        } else {
            // The accessor is taken out before the cursor is closed.
            data = DataAccessorUtil.unwrapCursor(c);
            c.close();
        }

        // Don't return null.
        return data == null ? new BaseDataAccessor() : data;
    }

    @Override
    public Cursor queryCachedData(String uri) {
        // Adds the query parameter ui_allowed=true to the model URI before querying.
        Cursor c = resolver.query(makeUri(uri).buildUpon().appendQueryParameter("ui_allowed",
                "true").build(), null, null, null, null);

        if (c == null) {
            c = CursorUtil.emptyCursor();
        }

        return c;
    }

    @Override
    public int delete(String uri) {
        return resolver.delete(makeUri(uri), null, null);
    }

    @Override
    public int delete(Uri uri) {
        return resolver.delete(uri, null, null);
    }

    @Override
    public Uri insert(String postUri, DataAccessor postParameters) {
        ContentValues values = new ContentValues();

        // A null accessor inserts an empty ContentValues.
        if (postParameters != null) {
            DataAccessorUtil.addToValues(postParameters, values);
        }

        return resolver.insert(makeUri(postUri), values);
    }

    public Uri insert(String postUri, ContentValues values) {
        return resolver.insert(makeUri(postUri), values);
    }

    public Uri insert(Uri postUri) {
        // Passes null values, while the String overload below passes an empty ContentValues.
        return resolver.insert(postUri, null);
    }

    public Uri insert(String postUri) {
        return resolver.insert(makeUri(postUri), new ContentValues());
    }

    public Uri insert(Uri postUri, ContentValues values) {
        return resolver.insert(postUri, values);
    }

    @Override
    public Cursor insertAndGetResults(String postUri, DataAccessor parameters) {
        return query(insert(postUri, parameters));
    }

    @Override
    public String getType(Uri uri) {
        return resolver.getType(uri);
    }

    @Override
    public void notifyChange(Uri modelUri) {
        // Passing a null observer means no observer is left out of the notification.
        resolver.notifyChange(modelUri, null);
    }

    @Override
    public int update(Uri src) {
        // Sends empty values, an empty where clause and no selection arguments.
        return resolver.update(src, new ContentValues(), "", new String[]{});
    }

    @Override
    public int update(Uri src, ContentValues values, String where) {
        return resolver.update(src, values, where, new String[]{});
    }

    @Override
    public InputStream openInputStream(Uri itemUri) throws FileNotFoundException {
        return resolver.openInputStream(itemUri);
    }

    @Override
    public void unregisterContentObserver(ContentObserver observer) {
        resolver.unregisterContentObserver(observer);
    }

    @Override
    public void registerContentObserver(Uri src, boolean notifyForDescendants, ContentObserver
            contentObserver) {
        resolver.registerContentObserver(src, notifyForDescendants, contentObserver);
    }
}
