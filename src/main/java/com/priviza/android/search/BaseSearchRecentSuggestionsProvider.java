package com.priviza.android.search;

import android.content.SearchRecentSuggestionsProvider;
import android.net.Uri;

public class BaseSearchRecentSuggestionsProvider extends
		SearchRecentSuggestionsProvider {

	public final static String AUTHORITY = "com.priviza.android.samples.content.provider.BaseSearchRecentSuggestionsProvider";
	/**
	 * DATABASE_MODE_QUERIES stores only the query text, with no second line.
	 */
	public final static int MODE = DATABASE_MODE_QUERIES;
	public final static Uri URI = Uri
			.parse("content://com.priviza.android.samples.content.provider.BaseSearchRecentSuggestionsProvider/suggestions");

	public BaseSearchRecentSuggestionsProvider() {
		// This is a superclass that you subclass with a custom provider 
		// and you don't need to define anything here

		setupSuggestions(AUTHORITY, MODE);
	}

}
