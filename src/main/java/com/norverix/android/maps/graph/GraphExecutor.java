/*
 * Tunes the Volley-based executor used for graph requests. Every network response is rewritten to
 * be parsed as JSON and cached, and every request gets the same timeout and retry policy whatever
 * its URI.
 */
package com.norverix.android.maps.graph;

import android.text.format.DateUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.RetryPolicy;
import com.priviza.android.volley.ComplexDuration;
import com.priviza.android.volley.ComplexVolleyRequestExecutor;

import java.util.concurrent.TimeUnit;

public class GraphExecutor extends ComplexVolleyRequestExecutor
{
    /**
     * Overwrites any headers the server sent. Volley reads stale-while-revalidate as an extra
     * lifetime: an entry is fresh for one day and may be served, while it refreshes, for one more.
     */
    @Override
    protected void onNetworkResponse(NetworkResponse response)
    {
        // always treat the response as JSON
        response.headers.put("Content-Type", "application/json; charset=utf-8");

        // always cache for max age (86400 seconds = 1 day)
        response.headers.put("Cache-Control", "max-age=86400,stale-while-revalidate=86400");
    }

    @Override
    public ComplexDuration getTimeout(String uri)
    {
        return new ComplexDuration(TimeUnit.SECONDS, 30);
    }

    @Override
    public RetryPolicy getRetryPolicy(String uri)
    {
        // Initial timeout 30000 ms, one retry, backoff multiplier 1. Volley grows the timeout by
        // timeout × multiplier, so the retry waits up to 60000 ms.
        return new DefaultRetryPolicy(30 * (int) DateUtils.SECOND_IN_MILLIS, 1, 1f);
    }
}
