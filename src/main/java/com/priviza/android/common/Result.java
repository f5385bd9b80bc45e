/*
 * Holds either a value or an error from an operation, plus the Uri it came from; the setters let
 * both be changed after construction.
 */
package com.priviza.android.common;

import android.net.Uri;

public class Result<T> {

    private T result;

    private Throwable error;

    /**
     * Original Uri associated in case its lost
     */
    private Uri uri;

    public Result() {
        // Silent
    }

    public Result(Throwable error) {
        this.error = error;
    }

    public Result(T result) {
        this.result = result;
    }

    public boolean isError() {
        return error != null;
    }

    public final boolean isSuccess() {
        // Success needs a non-null result and no error, so a Result built with the no-argument
        // constructor is neither a success nor an error.
        return error == null && result != null;
    }

    public T getResult() {
        return result;
    }

    public Throwable getError() {
        return error;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public void setError(Throwable error) {
        this.error = error;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
