/*
 * Runs one content-provider operation per event, picked from the last path segment of the
 * configured uri. onInitialize reads that segment as the type (query, insert, update or delete,
 * otherwise query), and setUri removes it so the provider sees the bare uri.
 * doOperationInBackground passes any attached data to onDataReady, calls the resolver and returns
 * a cursor. handleResultOnForeground then sends that cursor to the foreground or background
 * success or failure hook and reports it to analytics.
 */
package com.priviza.android.action;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.priviza.android.content.ResolverFactory;
import com.priviza.android.content.ResolverProxy;
import com.priviza.android.cursor.ErrorCursor;
import com.priviza.android.cursor.SimpleErrorCursor;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.util.Alias;
import com.priviza.android.util.CursorUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Performs content provider requests based on a uri.
 */
public class ContentProviderAction extends BackgroundAction<Cursor> implements Initializable {

	/**
	 * Accepted operation names; any other last segment falls back to query.
	 */
	private final List<String> TYPES = Arrays.asList("query", "insert", "update", "delete");
	/**
	 * Set by onInitialize and read both by the switch and by setUri, so it must be set before the
	 * uri is stored.
	 */
	private String type;

	@Override
	protected Cursor doOperationInBackground(Event event) {
		ResolverProxy resolver = ResolverFactory.create(event.getActivity());
		DataAccessor data = getData();
		// Attached data reaches onDataReady as a cursor before the resolver is called.
		if (data != null) {
			onDataReady(CursorUtil.fromDataReader(data, true));
		}
		Uri uri = getParsedUri();
		switch (type) {
			case "query":
				return resolver.query(uri);
			case "insert":
				resolver.insert(uri);
				return CursorUtil.buildMap("uri", uri.toString());
			case "update":
				resolver.update(uri);
				return CursorUtil.buildMap("uri", uri.toString());
			case "delete":
				int rowsDeleted = resolver.delete(uri);
				// A negative count becomes an error cursor. Zero returns only the uri. A positive
				// count is added as text, so 3 deleted rows give rows_deleted = "3".
				if (rowsDeleted < 0) {
					return new SimpleErrorCursor(new Error("Couldn't quite delete that."));
				}
				else if (rowsDeleted == 0) {
					//double check the whereClause
					return CursorUtil.buildMap("uri", uri.toString());
				}
				else {
					return CursorUtil.buildMap("uri", uri.toString(), "rows_deleted", "" + rowsDeleted);
				}
		}
		// handleResultOnForeground treats a null result as an empty cursor.
		return null;
	}

	protected Uri getParsedUri() {
		return Uri.parse(getAdjustedUri());
	}

	@Override
	protected void handleResultOnForeground(Event event, Cursor result) {
		boolean errorHandled = false;
		// Error cursors are recognised as a wrapping result itself or inside the CursorWrapper a
		// ContentResolver puts around a provider's cursor. They are reported once, as a failure,
		// and skip the success checks.
		if (result instanceof CursorWrapper) {
			// An ErrorCursor that is itself a CursorWrapper is used directly; otherwise only one
			// wrapping level is opened.
			Cursor innerCursor = result instanceof ErrorCursor ? result : ((CursorWrapper) result).getWrappedCursor();
			if (innerCursor instanceof ErrorCursor) {
				ErrorCursor error = (ErrorCursor) innerCursor;
				result.moveToFirst();
				if (event.isVisible()) {
					onForegroundFailure(event, innerCursor, error.getError());
				}
				else {
					onBackgroundFailure(error.getError());
				}
				sendAnalyticsIfNecessary(false, result, error.getError());
				errorHandled = true;
			}
		}
		if (!errorHandled) {

			// Null cursors and zero-row cursors are both reported as an Empty Cursor failure.
			if (result != null && result.getCount() != 0) {
				if (event.isVisible()) {
					onForegroundSuccess(event, result);
				}
				else {
					onBackgroundSuccess(result);
				}
				sendAnalyticsIfNecessary(true, result, null);
			}
			else {
				if (event.isVisible()) {
					onForegroundFailure(event, null, new RuntimeException("Empty Cursor"));
				}
				else {
					onBackgroundFailure(new RuntimeException("Empty Cursor"));
				}
				sendAnalyticsIfNecessary(false, result, new IllegalStateException("Empty Cursor"));
			}
		}
	}

	@Override
	public void onInitialize(String uri) {

		try {
			Uri parsedUri = Uri.parse(uri);
			type = parsedUri.getLastPathSegment();

			// A uri without a path yields a null segment, which is not in TYPES, so it also
			// defaults to query.
			if (!TYPES.contains(type)) {
				type = "query";
			}

		}
		catch (Throwable e) {
			Log.d(getClass().getSimpleName(), "Type not specified. Add #type at the end of the uri." +
					" Valid typesare delete, update, insert, query." +
					" The ContentProviderAction will default to query.");
			type = "query";
		}

		// setUri strips the type segment from the uri.
		setUri(uri);
	}

	@Override
	public void onInitialize(Context context, String uri, List<Alias> aliases) {
		// The type is resolved first so that the setUri override can strip it.
		onInitialize(uri);
		super.onInitialize(context, uri, aliases);
	}

	@Override
	public void setUri(String uri) {
		if (!TextUtils.isEmpty(uri) && type != null && type.equals(Uri.parse(uri).getLastPathSegment())) {
			int index = uri.lastIndexOf("/" + type);
			if (index >= 0) {
				uri = uri.substring(0, index) + uri.substring(index + type.length() + 1);
			}
		}
		super.setUri(uri);
	}
}
