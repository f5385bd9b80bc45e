/*
 * Runs a Volley string request synchronously. It builds a StringRequest from the arguments, queues
 * it, and blocks the caller on a RequestFuture for the per-URL timeout. On success the raw
 * response text is wrapped in a JSONDataAccessor. On failure the handler's parsed error text is
 * wrapped instead, with the error recorded on the result. Subclasses can override getTimeout and
 * getRetryPolicy per URL, and can see raw responses in onNetworkResponse before they are decoded.
 */
package com.priviza.android.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.JSONDataAccessor;
import com.priviza.android.net.MapDataAccessor;
import com.priviza.android.net.RequestResult;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ComplexVolleyRequestExecutor extends SimpleVolleyRequestExecutor {

    @Override
    public RequestResult<DataAccessor> doRequest(final String url, final DataAccessor body,
            final Map<String, String> parameters, final Map<String, String> headers) {

        return doRequest(url, body, Request.Method.GET, parameters, headers);
    }

    @Override
    public RequestResult<DataAccessor> doRequest(final String url, final DataAccessor body,
            int method, final Map<String, String> parameters, final Map<String, String> headers) {

        final RequestFuture<String> future = RequestFuture.newFuture();
        // Map-shaped or absent bodies are declared form-encoded and any other accessor is declared
        // JSON; this is fixed before the anonymous request captures it.
        final String contentType =
                (body instanceof MapDataAccessor || body == null) ?
                        "application/x-www-form-urlencoded" : "application/json";
        // The future is both success and error listener, so the outcome surfaces only through
        // future.get below.
        StringRequest request = new StringRequest(method, url, future, future) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Since getBody is overridden without calling super, these parameters are not
                // encoded into the body by that path.
                return parameters;
            }

            @Override
            public String getBodyContentType() {
                return contentType;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                onNetworkResponse(response);
                return super.parseNetworkResponse(response);
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // With no body, or if UTF-8 encoding fails, null is returned and the request is
                // sent without a body.
                if (body != null) {
                    try {
                        return body.toHttpBodyFormat().getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        uee.printStackTrace();
                    }
                }
                else {
                    Log.e("Circuitry", "RequestExecutor: doing POST with empty body");
                }
                return null;
            }
        };

        RequestResult<DataAccessor> result = new RequestResult<DataAccessor>();
        request.setRetryPolicy(getRetryPolicy(url));
        // add request to the queue
        getRequestQueue().add(request);

        String response;
        try {
            // this will block while waiting for the result
            final ComplexDuration cd = getTimeout(url);
            // Blocks for up to the URL's timeout, 10 seconds by default; retries made under the
            // retry policy all happen inside this one wait.
            response = future.get(cd.quantity, cd.timeUnit);
        }
        catch (Throwable error) {
            response = getHandler().parseError(error).toString();

            // RequestFuture wraps Volley errors in an ExecutionException, so the cause is stored;
            // its TimeoutException has no cause and is stored as is.
            if (error.getCause() != null) {
                result.setError(error.getCause());
            }
            else {
                result.setError(error);
            }
        }

        if (DEBUG) {
            logResponse(response);
        }

        // Success and failure both yield a result holding text; callers tell them apart by whether
        // an error was set.
        result.setResult(new JSONDataAccessor(response));
        return result;
    }

    public ComplexDuration getTimeout(String url) {
        return new ComplexDuration(TimeUnit.SECONDS, 10);
    }

    public RetryPolicy getRetryPolicy(String url) {
        return new DefaultRetryPolicy();
    }

    protected void onNetworkResponse(NetworkResponse resp) {

    }

}
