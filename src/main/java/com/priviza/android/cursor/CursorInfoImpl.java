package com.priviza.android.cursor;

/**
 * A default {@link CursorInfo} that reports the cursor as neither ready, empty nor errored.
 */
public class CursorInfoImpl implements CursorInfo {

    /**
     * Creates a cursor info object without any state.
     */
    public CursorInfoImpl() {}

    @Override
    public boolean isReady() {
        return false;//everything starts as loading
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isError() {
        return false;
    }

}
