/*
 * Declares the data operations that delegates run against either the ContentResolver or an Instant
 * App data source. ResolverFactory picks the implementation from the Instant App check. String
 * arguments are short model names that the implementation turns into a Uri with makeUri.
 */
package com.priviza.android.content;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.priviza.android.net.DataAccessor;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The proxy to wrap functionality for Instant App vs. not.
 */
public interface ResolverProxy {

    Cursor query(Uri uri);

    ContentResolver getResolver();

    Uri makeUri(String uri);

    Cursor query(String uri);

    /**
     * The params are read as alternating key and value pairs.
     */
    boolean check(String uri, String... params);

    Cursor query(Uri uri, String selection);

    DataAccessor queryDataAccessor(String uri);

    Cursor queryCachedData(String uri);

    int delete(String uri);

    int delete(Uri uri);

    Uri insert(String uri, DataAccessor accessor);

    Uri insert(String uri, ContentValues values);

    Uri insert(Uri uri);

    Uri insert(String uri);

    Cursor insertAndGetResults(String uri, DataAccessor accessor);

    String getType(Uri uri);

    void notifyChange(Uri modelUri);

    int update(Uri uri);

    int update(Uri uri, ContentValues values, String where);

    InputStream openInputStream(Uri itemUri) throws FileNotFoundException;

    void unregisterContentObserver(ContentObserver observer);

    Uri insert(Uri uri, ContentValues values);

    void registerContentObserver(Uri src, boolean notifyForDescendants, ContentObserver
            contentObserver);
}
