/*
 * Key/value store whose reads and writes go through the content resolver at the
 * "authentication/store" uri. Every key is prefixed with the store name and an underscore, so
 * several named stores can share one backend. Values travel as string query parameters, and longs
 * are stored as decimal strings.
 */
package com.priviza.android.auth;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.priviza.android.content.ResolverFactory;
import com.priviza.android.content.ResolverProxy;

/**
 * Stores prefixed key/value pairs through the "authentication/store" uri.
 */
public class AuthenticationAwareStorage {

    private ResolverProxy resolver;
    private Uri uri;
    private String storageName;

    public AuthenticationAwareStorage(Context context, String name) {
        resolver = ResolverFactory.create(context);
        uri = resolver.makeUri("authentication/store");
        // Example: name "prefs" and key "token" give the stored key "prefs_token".
        storageName = name + "_";
    }

    public AuthenticationAwareStorage putString(String key, String value) {
        resolver.insert(uri.buildUpon()
                .appendQueryParameter("key", storageName + key)
                .appendQueryParameter("value", value)
                .build());
        return this;
    }

    public AuthenticationAwareStorage putLong(String key, long value) {
        return putString(key, String.valueOf(value));
    }

    public String getString(String key, String defaultValue) {
        Cursor cursor = resolver.query(uri.buildUpon().appendQueryParameter("key", storageName + key).build());
        String toReturn;
        // The first row's "value" column is returned; when there are no rows, the default is used.
        if (cursor.moveToFirst()) {
            toReturn = cursor.getString(cursor.getColumnIndex("value"));
        } else {
            toReturn = defaultValue;
        }
        cursor.close();
        return toReturn;
    }

    public String getString(String key) {
        // A missing key reads as the empty string.
        return getString(key, "");
    }

    public void clear() {
        // Sends only the prefix, such as "prefs_", with clear=true, instead of a full key.
        resolver.delete(
            uri.buildUpon()
                .appendQueryParameter("clear", "true")
                .appendQueryParameter("key", storageName)
                .build()
        );
    }

    public void remove(String key) {
        resolver.delete(uri.buildUpon().appendQueryParameter("key", storageName + key).build());
    }

    public long getLong(String key, long defaultValue) {
        // The null default tells a missing key apart from a stored value. A stored value that is
        // not a number makes Long.parseLong throw NumberFormatException.
        String string = getString(key, null);
        return string != null ? Long.parseLong(string) : defaultValue;
    }

}
