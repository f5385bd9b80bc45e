package com.priviza.android.content;

import android.content.ContentValues;

/**
 * A parameter that can be expressed as ContentValues.
 */
public interface Parameter {
    /**
     * Implementations may return their backing instance, as KeyValueParameter does.
     */
    ContentValues toContentValues();
}
