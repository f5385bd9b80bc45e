/*
 * Serves requests from JSON files in the app's assets instead of the network, through the
 * RequestExecutor contract. Every doRequest variant goes to loadFromAssets, which turns the uri
 * path into an asset path and retries with leading directories removed. tryToLoad then parses the
 * file and can pick a nested value using the "field" and "value" query parameters. Form and
 * multipart requests open the uri string directly as an asset name. initialize must run first to
 * supply the AssetManager, and load failures come back as the RequestResult error rather than
 * being thrown.
 */
package com.priviza.android.assets;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;

import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.JSONDataAccessor;
import com.priviza.android.net.RequestExecutor;
import com.priviza.android.net.RequestResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetsRequest implements RequestExecutor {

    /**
     * Stays null until initialize runs; a request made before that fails inside the try blocks and
     * is returned as an error result.
     */
    private AssetManager manager;

    /**
     * Nothing is cached, so there is nothing to invalidate.
     */
    @Override
    public void invalidateCache(String path) {
    }

    @Override
    public void initialize(Context context) {
        manager = context.getAssets();

    }

    public RequestResult<DataAccessor> doRequest(String uri) {
        return doRequest(uri, null, null, null);
    }

    @Override
    public RequestResult<DataAccessor> doRequest(String uri, DataAccessor body, Map<String, String> headers, Map<String, String> params) {
        // Body, headers and params are ignored; only the uri decides which asset is read.
        return loadFromAssets(manager, uri);
    }

    /**
     * @param manager assets manager to load data from
     * @param uriString request
     * @return result
     */
    public static RequestResult<DataAccessor> loadFromAssets(AssetManager manager, String uriString) {
        RequestResult<DataAccessor> result = new RequestResult<>();
        Uri uri = Uri.parse(uriString);
        String authority = uri.getAuthority();
        String segment = uri.getPath();

        if (segment.startsWith("/")) {
            segment = segment.substring(1);
        } else if (segment.isEmpty()) {
            segment = authority;
        }
        // One retry per path segment; with no path segments there is a single attempt, made with
        // the authority.
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            segments = Collections.singletonList(authority);
        }
        // Retry with leading path segments stripped one by one until an asset loads
        Throwable caught = null;
        Object response;
        String pathSegment, queryParam, value;
        // Trace for "a/b/data.json": try it, then "b/data.json", then "data.json"; the third
        // failure leaves its exception in caught.
        for (int i = 0; i < segments.size(); i++) {
            pathSegment = segments.get(i);
            try {
                queryParam = uri.getQueryParameter("field");
                value = uri.getQueryParameter("value");
                response = tryToLoad(manager, segment, queryParam, value);
                result.setResult(new JSONDataAccessor(response));
                // Cleared so that an earlier failed attempt does not turn this success into an
                // error.
                caught = null;
                break;
            } catch (Throwable e) {
                caught = e;
                // Drops the directory just tried, so the next attempt looks one level higher in
                // the assets tree.
                segment = segment.replace(pathSegment + "/", "");
            }
        }
        if (caught != null) {
            result.setError(caught);
        }
        return result;
    }

    /**
     * Parses the asset as a JSON object and, if queryParam is set, walks its dot-separated keys.
     * Example: field "items.id" with value "7" takes "items" and returns the first array element
     * whose "id" string equals "7". Without a match, or when a step meets a value that is neither
     * an object nor a searchable array, the value reached so far is returned.
     */
    private static Object tryToLoad(AssetManager manager, String segment, String queryParam, String value) throws IOException, JSONException {
        Object response;
        JSONObject object;
        try (InputStream is = manager.open(segment)) {
            object = new JSONObject(IOUtils.toString(is, "utf-8"));
        }
        if (!TextUtils.isEmpty(queryParam)) {
            String[] params = queryParam.split("\\.");
            response = object;
            for (String param : params) {
                if (response instanceof JSONObject) {
                    response = ((JSONObject) response).opt(param);
                } else if (response instanceof JSONArray && !TextUtils.isEmpty(value)) {
                    for (int j = 0; j < ((JSONArray) response).length(); j++) {
                        Object item = ((JSONArray) response).get(j);
                        if (item instanceof JSONObject && value.equals(((JSONObject) item).optString(param))) {
                            return item;
                        }
                    }
                }
            }

        } else {
            response = object;
        }
        return response;
    }

    @Override
    public RequestResult<DataAccessor> doRequest(String uri, DataAccessor _data, int retryCount, Map<String, String> headers, Map<String, String> params) {
        // The retry count is ignored as well; the segment loop is the only retry here.
        return loadFromAssets(manager, uri);
    }

    /**
     * The uri is used as the asset name as given, with no uri parsing, retries or field lookup,
     * and the form params and headers are ignored.
     */
    @Override
    public RequestResult<DataAccessor> doFormRequest(String uri, Map<String, String> formParams, Map<String, String> headers) {
        RequestResult<DataAccessor> result = new RequestResult<>();
        try (InputStream is = manager.open(uri)) {
            result.setResult(new JSONDataAccessor(new JSONObject(IOUtils.toString(is, "utf-8"))));
        } catch (Throwable e) {
            result.setError(e);
        }
        return result;
    }

    @Override
    public RequestResult<DataAccessor> doMultipartRequest(String uri, Map<String, String> formParams, Map<String, String> headers, Map<String, byte[]> fileParams) {
        // File parts are ignored; the result is the same as a form request to the uri.
        return doFormRequest(uri, formParams, headers);
    }
}
