package com.priviza.android.content;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * A CursorLoader that carries a map of attributes alongside its query,
 * holding query metadata that is not part of the uri or the cursor.
 */
public class AttributedCursorLoader extends CursorLoader {

    /**
     * getAttributes returns this same mutable map, so changes made through it are visible to
     * getAttribute.
     */
    private Map<String, Object> attributes = new HashMap<>();

    public AttributedCursorLoader(Context context) {
        super(context);
    }

    public AttributedCursorLoader(Context context, Uri uri, String selection) {
        super(context, uri, null, selection, null, null);
    }

    public AttributedCursorLoader(Context context, Uri uri,
            String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    public void putAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    /**
     * The cast is unchecked, so a wrong T fails only at the caller's assignment, with
     * ClassCastException. A missing key returns null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getAttribute(String attribute) {
        return (T) attributes.get(attribute);
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
