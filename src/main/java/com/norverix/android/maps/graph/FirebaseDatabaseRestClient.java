/*
 * Sends graph Provider writes to a Firebase database over REST. Each path is appended to the
 * project's base URL with a ".json" suffix and sent through a Volley-based executor initialized
 * with the given context. Put and delete pass their HTTP method explicitly, while postData uses
 * the executor's overload that takes no method.
 */
package com.norverix.android.maps.graph;

import android.content.Context;
import android.database.Cursor;

import com.android.volley.Request;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.RequestResult;
import com.priviza.android.volley.SimpleVolleyRequestExecutor;

import java.util.Collections;

class FirebaseDatabaseRestClient implements IndoorGraph.Provider
{
    private SimpleVolleyRequestExecutor executor = new SimpleVolleyRequestExecutor();
    private String baseUrl;

    FirebaseDatabaseRestClient(Context context, String projectId)
    {
        executor.initialize(context);
        setProjectId(projectId);
    }

    private void setProjectId(String projectId)
    {
        // The base URL ends with a slash, so paths are given without a leading one. For example,
        // "nodes/a" becomes the base URL followed by "nodes/a.json".
        this.baseUrl = String.format("https://%1$s.firebaseio.com/", projectId);
    }

    @Override
    public RequestResult<DataAccessor> putData(String path, DataAccessor accessor)
    {
        // The accessor is the request body. Both header maps are empty.
        return executor.doRequest(baseUrl + path + ".json", accessor, Request.Method.PUT, Collections.<String, String>emptyMap(), Collections.<String, String>emptyMap());
    }

    @Override
    public RequestResult<DataAccessor> postData(String path, DataAccessor accessor)
    {
        // No method argument is passed, so the method this executor overload uses applies.
        return executor.doRequest(baseUrl + path + ".json", accessor, Collections.<String, String>emptyMap(), Collections.<String, String>emptyMap());
    }

    public boolean deleteData(String path)
    {
        // Sends no body. Success means only that the result is not flagged as an error.
        RequestResult result = executor.doRequest(baseUrl + path + ".json", null, Request.Method.DELETE, Collections.<String, String>emptyMap(), Collections.<String, String>emptyMap());
        return !result.isError();
    }

    @Override
    public RequestResult<Cursor> getData(String query)
    {
        return null;
    }
}
