/*
 * Runs HTTP calls through Volley and blocks the calling thread until each one returns or times
 * out. Every call waits on a RequestFuture, parses the reply into a JSONObject and hands it back
 * as a JSONDataAccessor inside a RequestResult. On failure the result carries the throwable as its
 * error, and the JSON that the ErrorHandler builds from it as its result. The RequestQueue is
 * static and shared by all instances, so initialize must run before any request or cache call
 * except refreshContent.
 */
package com.priviza.android.volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.priviza.android.logging.Logger;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.JSONDataAccessor;
import com.priviza.android.net.MapDataAccessor;
import com.priviza.android.net.RequestExecutor;
import com.priviza.android.net.RequestResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleVolleyRequestExecutor implements RequestExecutor {
	/**
	 * Boolean.parseBoolean gives false for a missing property, so response logging is off unless
	 * the property is set to "true" in any letter case.
	 */
	protected static final boolean DEBUG = Boolean.parseBoolean(System.getProperty("com.priviza.debug.log_network_calls"));
	/**
	 * Set once by the first initialize call and then kept for every later call and instance.
	 */
	private static RequestQueue requestQueue;

	static RequestQueue getRequestQueue() {
		return requestQueue;
	}
	
	@Override
    public void invalidateCache(String cacheKey) {
	    // Fully expired, so the next request goes to the network; a soft expiry would first hand
	    // the waiting future the cached response.
	    getRequestQueue().getCache().invalidate(cacheKey, true);
    }

	/**
	 * Turns a failure into the JSON body that is stored as the request's result.
	 */
	public interface ErrorHandler {
		JSONObject parseError(Throwable t);
	}

	/**
	 * Bound through "this", so a subclass that overrides parseErrorFromThrowable changes how every
	 * request reports errors.
	 */
	private ErrorHandler handler = this::parseErrorFromThrowable;

	@Override
    public void initialize(Context context) {
		// Only the first context is used; later calls leave the existing queue in place.
		if ( requestQueue == null ) requestQueue = ImageLoaderFactory.getRequestQueue(context);
    }
	
    /**
     * Accessors of any other type, and null, give null, so the request is sent without a JSON
     * body.
     */
    private JSONObject readerToJSON(DataAccessor reader) {	    
	    if (reader instanceof JSONDataAccessor) 
		    return ((JSONDataAccessor) reader).toJSONObject();
	    else if (reader instanceof MapDataAccessor) 
		    return new JSONObject(((MapDataAccessor) reader).toMap());
	    else
		    return null;
    }

    /**
     * Does nothing before initialize, while invalidateCache would fail on the null queue.
     */
    public void refreshContent(String contentUrl) {
	    if ( getRequestQueue() != null ) getRequestQueue().getCache().invalidate(contentUrl, true);
    }

    protected ErrorHandler getHandler() {
	    return handler;
    }
    
    @Override
    public RequestResult<DataAccessor> doRequest(final String url, DataAccessor jsonData, final Map<String, String> params, final Map<String, String> headers ) {
    	// The last map is passed on as authenticationInfo, so it becomes the request headers.
    	return doRequest(url, jsonData, Request.Method.GET, params, headers);    
    }
        
    @Override
    public RequestResult<DataAccessor> doRequest(final String url, DataAccessor jsonData, int method,
    		final Map<String, String> params, final Map<String, String> authenticationInfo) {
    	RequestFuture<JSONObject> future = RequestFuture.newFuture();
	    // The future is both the success and the error listener, so get() either returns the
	    // parsed object or throws with the VolleyError as the cause.
	    JsonObjectRequest volleyRequest = new JsonObjectRequest(method, url, readerToJSON(jsonData), future, future) {    	
	    	@Override
	    	public Map<String, String> getHeaders() throws AuthFailureError {
	    		return authenticationInfo;
	    	}
	    	
	    	@Override
	    	protected Map<String, String> getParams() throws AuthFailureError {
	    		return params;
	    	}
    	};
    	
    	RequestResult<DataAccessor> requestResult = new RequestResult<>();
    	getRequestQueue().add(volleyRequest);
    	JSONObject json;
    	try {
			// A timeout throws TimeoutException, which has no cause, so that exception itself
			// becomes the error. A Volley failure arrives wrapped, so its cause is stored.
			json = future.get(10, TimeUnit.SECONDS);
		} catch (Throwable e) {
			// The handler gets the wrapping exception; the default handler follows causes down to
			// the VolleyError.
			json = handler.parseError(e);
			if (e.getCause() != null)
				requestResult.setError(e.getCause());
			else
				requestResult.setError(e);
		}
    	if (DEBUG) logResponse(json);
    	// The result is set even after a failure, so callers must check the error to tell the two
    	// apart.
    	requestResult.setResult(new JSONDataAccessor(json));
    
    	return requestResult;
    }

    @Override
    public RequestResult<DataAccessor> doFormRequest( final String url, final Map<String, String> params, final Map<String, String> authenticationInfo) {
    	RequestFuture<String> future = RequestFuture.newFuture();
    	// StringRequest sends POST, and Volley form-encodes what getParams returns as the body.
    	StringRequest volleyRequest = new StringRequest(Request.Method.POST, url, future, future) {
    		@Override
    		public Map<String, String> getHeaders() throws AuthFailureError {
    			return authenticationInfo;
    		}
    		
    		@Override
    		protected Map<String, String> getParams() throws AuthFailureError {
    			return params;
    		}
    	};
    	
    	RequestResult<DataAccessor> requestResult = new RequestResult<>();
    	getRequestQueue().add(volleyRequest);
    	JSONObject json;
    	try {
	    	// A reply that is not a JSON object throws JSONException, which has no cause. The
	    	// default handler then gives an empty object, and the JSONException itself becomes the
	    	// error.
	    	json = new JSONObject(future.get(10, TimeUnit.SECONDS));
    	} catch (Throwable e) {
    		json = handler.parseError(e);
    		if (e.getCause() != null)
    			requestResult.setError(e.getCause());
    		else
    			requestResult.setError(e);
    	}
    	if ( DEBUG ) logResponse(json);
    	requestResult.setResult(new JSONDataAccessor(json));
    	
    	return requestResult;
    }
    
    @Override
    public RequestResult<DataAccessor> doMultipartRequest( final String url, final Map<String, String> params, final Map<String, String> authenticationInfo, final Map<String, byte[]> binaryData ) {
    	RequestFuture<String> future = RequestFuture.newFuture();
    	VolleyMultipartRequest volleyRequest = new VolleyMultipartRequest(url, authenticationInfo, future, future) {
    		@Override
    		protected Map<String, String> getParams() {
    			return params;
    		}
    		
    		@Override
    		protected Map<String, DataPart> getByteData() {
    			// One part per entry, and each map key is also passed to its DataPart.
    			Map<String, DataPart> returnVal = new HashMap<>();
    			for ( String key : binaryData.keySet() ) {
    				returnVal.put(key, new DataPart(key, binaryData.get(key)));
    			}
    			return returnVal;
    		}
    	};
    	
    	RequestResult<DataAccessor> requestResult = new RequestResult<>();
    	
    	getRequestQueue().add(volleyRequest);
    	JSONObject json;
    	try {
	    	// Uploads may wait up to 1000 seconds, not the 10 used by the other requests.
	    	json = new JSONObject(future.get(1000, TimeUnit.SECONDS));
    	} catch (Throwable e) {
    		// Unlike the other requests, this one unwraps the cause before calling the handler and
    		// also logs the failure.
    		Throwable t = e;
    		if ( t.getCause() != null ) {
    			t = t.getCause();
    		}
    		json = handler.parseError(t);
    		requestResult.setError(t);
    		Logger.getGlobal().log("Network Error", t);
    	}
    	if ( DEBUG ) logResponse(json);
    	requestResult.setResult(new JSONDataAccessor(json));
    
    	return requestResult;
    }

	/**
	 * Tagged with the runtime class name, so subclasses log under their own tag; JSON is printed
	 * with an indent of four spaces.
	 */
	protected void logResponse(Object o) {
	    if ( o != null ) {
	    	if(o instanceof JSONObject){
			    try {
				    Log.v(getClass().getSimpleName(), ((JSONObject)o).toString(4));
			    } catch ( JSONException ine ) {
				    ine.printStackTrace();
			    }
		    } else Log.v(getClass().getSimpleName(), o.toString());
	    }
    }

	protected JSONObject parseErrorFromThrowable(Throwable t) {
    	JSONObject returnVal = null;
		// Timeouts get a fixed message because the exception carries no useful one.
		if ( t instanceof TimeoutException ) {
			returnVal = new JSONObject();
			try {
				returnVal.put("error", t.getClass().getName());
				returnVal.put("message", "Request timed out.");
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
		} else if ( t instanceof NoConnectionError ) {
			returnVal = new JSONObject();
			try {
				returnVal.put("error", t.getClass().getName());
				returnVal.put("message", t.getMessage());
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
		} else if ( t instanceof VolleyError ) {
			try {
				NetworkResponse response = ((VolleyError) t).networkResponse;
				String data = new String(response.data);
				if ( data.trim().startsWith("[")) {
					JSONArray jsonArray = new JSONArray(data);
					returnVal = new JSONObject();
					returnVal.put("messages", jsonArray);
				} else {
					returnVal = new JSONObject(data);
				}
    		} catch ( Throwable throwable ) {
	    		returnVal = new JSONObject();
    		}
    	} else if ( t != null ) returnVal = parseErrorFromThrowable(t.getCause());
    	else returnVal = new JSONObject();
    	return returnVal;
    }
    
    /**
     * With keys a=1 and b=2, the loop builds "?a=1&b=2&" and the trailing "&" is trimmed off. An
     * empty map leaves "?", which is trimmed to "". Pair order follows the map's iteration order.
     */
    protected String convertMapToParameterString(Map<String, String> p) {
    	String useUrl = "?";
    	for ( String key : p.keySet() ) {
    		useUrl += key + "=" + p.get(key) + "&";
    	}
    	if ( useUrl.endsWith("?") || useUrl.endsWith("&")) {
    		useUrl = useUrl.substring(0, useUrl.length()-1);
    	}
    	return useUrl;
    }
}
