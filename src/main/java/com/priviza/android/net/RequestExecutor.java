/*
 * Contract for issuing HTTP requests, each returning a RequestResult: a request with a
 * DataAccessor body, headers and files; an overload with an explicit int method; a form request
 * built from a string map; and a multipart request with raw byte parts. initialize takes an
 * Android Context, and invalidateCache takes a URL or tag.
 */
package com.priviza.android.net;

import android.content.Context;

import java.util.Map;

public interface RequestExecutor {
    /**
     * Null object: every request returns a RequestResult holding a new RuntimeException, and
     * initialize and invalidateCache do nothing.
     */
    public static final RequestExecutor NULL = new RequestExecutor() {
        @Override
        public RequestResult<DataAccessor> doRequest(String url, DataAccessor accessor, Map<String, String> headers,
                                                     Map<String, String> files) {
            return new RequestResult<>(new RuntimeException());
        }

        @Override
        public RequestResult<DataAccessor> doRequest(String url, DataAccessor accessor, int method,
                                                     Map<String, String> headers, Map<String, String> files) {
            return new RequestResult<>(new RuntimeException());
        }

        @Override
        public RequestResult<DataAccessor> doFormRequest(String url, Map<String, String> mapDataAccessor, Map<String, String> headers) {
            return new RequestResult<>(new RuntimeException());
        }

        @Override
        public RequestResult<DataAccessor> doMultipartRequest(String url, Map<String, String> dataAccessor, Map<String, String> headers, Map<String, byte[]> fileData) {
            return new RequestResult<>(new RuntimeException());
        }

        @Override
        public void initialize(Context context) {
        }

        @Override
        public void invalidateCache(String url) {
        }
    };

    RequestResult<DataAccessor> doRequest(String url, DataAccessor input, Map<String, String> headers, Map<String, String> files);

    RequestResult<DataAccessor> doRequest(String url, DataAccessor accessor, int method, Map<String, String> headers, Map<String, String>
            files);

    public RequestResult<DataAccessor> doFormRequest(String url, Map<String, String> bodyData, Map<String, String> headers);

    public RequestResult<DataAccessor> doMultipartRequest(String url, Map<String, String> formData, Map<String, String> headerInit, Map<String,
            byte[]> multipartData);

    void initialize(Context context);

    void invalidateCache(String urlOrTag);
}
