package com.priviza.android.net;

import com.priviza.android.common.Result;

/**
 * Outcome of a request made through a {@link RequestExecutor}: the result or the error, and the
 * URL that was requested.
 */
public class RequestResult<T> extends Result<T> {

    private String url;

    public RequestResult() {
        // Silent
    }

    public RequestResult(Throwable error) {
        super(error);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * True when there is a result and no error.
     */
    public boolean hasSuccessResults() {
        return isSuccess();
    }
}
