package com.priviza.android.cursor;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Bundle;

import java.io.Serializable;

/**
 * Wraps a cursor around an {@link Bundle} to provide an extra object.
 * This allows for extra information of a cursor to exist without disturbing the consuming code
 */
public class MetadataCursorWrapper extends CursorWrapper {

    private final Bundle bundle = new Bundle();

    /**
     * Creates a cursor wrapper around a container that reads elements from given cursor.
     * Holds a reference to the given cursor. If null is intended to be passed instead of a real
     * cursor use the MatrixCursor which will be the most compatible with the system.
     *
     * @param cursor the cursor to read.
     */
    public MetadataCursorWrapper(Cursor cursor) {
        super(cursor);
    }

    @Override
    public Bundle getExtras() {
        return bundle;
    }

    /**
     * Puts an extra value into the container. If an extra with the same key already exists overwrite it
     * with this one.
     *
     * @param key   we should name the extra.
     * @param value we should put.
     */
    public void putExtra(String key, String value) {
        this.bundle.putString(key, value);//existing keys, shall be overwritten
    }

    /**
     * Puts an extra value into the container. If an extra with the same key already exists overwrite it
     * with this one.
     *
     * @param key   we should name the extra.
     * @param value we should put.
     */
    public void putExtra(String key, Serializable value) {
        this.bundle.putSerializable(key, value);//existing keys, shall be overwritten
    }

    /**
     * Puts an extra value into the container. If an extra with the same key already exists overwrite it
     * with this one.
     *
     * @param key   we should name the extra.
     * @param value we should put.
     */
    public void putExtra(String key, int value) {
        this.bundle.putInt(key, value);//existing keys, shall be overwritten
    }

    /**
     * Puts an extra value into the container. If an extra with the same key already exists overwrite it
     * with this one.
     *
     * @param key   we should name the extra.
     * @param value we should put.
     */
    public void putExtra(String key, long value) {
        this.bundle.putLong(key, value);//existing keys, shall be overwritten
    }
    /**
     * Puts an extra value into the container. If an extra with the same key already exists overwrite it
     * with this one.
     *
     * @param key   we should name the extra.
     * @param value we should put.
     */
    public void putExtra(String key, double value) {
        this.bundle.putDouble(key, value);//existing keys, shall be overwritten
    }

    /**
     * Puts an extra value into the container. If an extra with the same key already exists overwrite it
     * with this one.
     *
     * @param key   we should name the extra.
     * @param value we should put.
     */
    public void putExtra(String key, float value) {
        this.bundle.putFloat(key, value);//existing keys, shall be overwritten
    }

    /**
     * Puts an extra value into the container. If an extra with the same key already exists overwrite it
     * with this one.
     *
     * @param key   we should name the extra.
     * @param value we should put.
     */
    public void putExtra(String key, boolean value) {
        this.bundle.putBoolean(key, value);//existing keys, shall be overwritten
    }

}
