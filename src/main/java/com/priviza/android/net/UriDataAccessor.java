/*
 * Wraps an Android Uri as a key-value store whose keys are its query parameters. Reads always go
 * to the Uri currently held. put swaps that Uri for a rebuilt copy, so toUri and toHttpBodyFormat
 * show every earlier put.
 */
package com.priviza.android.net;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Set;

public class UriDataAccessor extends BaseDataAccessor {

	private Uri data;
	
	public UriDataAccessor(Uri uri) {
		data = uri;
	}
	
	@Override
	public Object get(String key) {
		return data.getQueryParameter(key);
	}
	
	@Override
	public String getAsString(String key) {
		// A missing parameter becomes the text "null" here, not a null reference.
		return String.valueOf(get(key));
	}
	
	@Override
	public boolean containsKey(String key) {
		// A parameter that is present but has an empty value counts as absent.
		return !TextUtils.isEmpty(data.getQueryParameter(key));
	}
	
	@Override
	public Set<String> keySet() {
		return data.getQueryParameterNames();
	}
	
	public Uri toUri() {
		return data;
	}
	
	@Override
	public void put(String key, Object v) {
		// appendQueryParameter adds a value and never replaces one, so putting an existing key
		// keeps both values, and get still returns the first.
		data = data.buildUpon().appendQueryParameter(key, String.valueOf(v)).build();
	}
	
	@Override
	public String toHttpBodyFormat() {
		return data.getEncodedQuery();
	}
	
	@Override
	public String toString() {
		return data == null ? super.toString() : data.toString();
	}
	
	
}
