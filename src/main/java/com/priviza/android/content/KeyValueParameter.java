package com.priviza.android.content;

import android.content.ContentValues;

/**
 * Parameter which only contains a key and a value.
 */
public class KeyValueParameter implements Parameter {
    private ContentValues contentValues = new ContentValues();

    public KeyValueParameter(String key, String value) {
        contentValues.put(key, value);
    }

    @Override
    public ContentValues toContentValues() {
        // Returns the held instance itself, so changes made by the caller alter this parameter.
        return contentValues;
    }
}
