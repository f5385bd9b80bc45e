package com.priviza.android.form;

import android.database.Cursor;
import android.text.TextUtils;

import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.RequestExecutor;
import com.priviza.android.net.RequestResult;
import com.priviza.android.util.CursorUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * When updating the UI with a local database cursor, some fields may need additional information (e.g. the lists of options to show)
 * which is requested before returning to the caller.
 * <br><br>
 * Extend (or override) onRequestOptions(...) method to customize the form merge behavior.
 */
@SuppressWarnings("unused")
public class FormMerger
{
	/** For formatting one or more columns to customize the display value. */
	public interface Formatter
	{
		/**
		 * Receives a {@code value} to format so that it can be displayed in the UI.
		 * @param value the field's current value which should be formatted.
		 * @return the formatted value which should be displayed to the user.
		 */
		String format(String value);
	}

	private final String host;
	private final Map<String, String> headers;
	private final Map<String, Formatter> formatters = new HashMap<>();

	/**
	 * With an empty host and no headers, the options resource value itself must be the full
	 * request URL.
	 */
	public FormMerger() { this("", Collections.emptyMap()); }

	public FormMerger(String host, Map<String, String> headers) {
		this.host = host;
		this.headers = headers;
	}

	/**
	 * Updates the provided {@code fields} based on the provided {@code cursors}.
	 * @param fields a collection of views from the UI which may need an update.
	 * @param cursors an array of cursors which may be referred to in order to populate the fields.
	 */
	public void merge(DataAccessor fields, Cursor... cursors) {
		merge(fields, RequestExecutor.NULL, cursors);
	}

	/**
	 * Updates the provided {@code fields} based on the provided {@code cursors} and/or {@code executor}.
	 * @param fields a collection of views from the UI which may need an update.
	 * @param executor a Request Executor to use to reach out to the server.
	 * @param cursors an array of cursors which may be referred to in order to populate the fields.
	 */
	public void merge(DataAccessor fields, RequestExecutor executor, Cursor... cursors) {
		// A non-empty "fields" list means this accessor is a form, so its fields are updated.
		// Otherwise each item is treated as a nested form and merged recursively with the same
		// cursors.
		DataAccessor reader = fields.getReader("fields");

		if (reader.size() > 0) updateFieldsAsNecessary(executor, reader, cursors);
		else fields.forEachItem(field -> {
			merge(field, executor, cursors);
			return false;
		});
	}

	@SuppressWarnings("UnusedReturnValue")
	public FormMerger addFormatter(String field, Formatter formatter) {
		formatters.put(field, formatter);
		return this;
	}

	protected final String getHost() { return this.host; }
	protected final Map<String, String> getHeaders() { return this.headers; }

	private void updateFieldsAsNecessary(RequestExecutor executor, DataAccessor fields, Cursor[] cursors) {
		fields.forEachItem(field -> {
			if (field.containsKey(getMissingResourceKey())) {
				// Options are requested only for fields that carry the resource key. They are
				// attached only on success, so a failed request leaves the field as it was.
				RequestResult<DataAccessor> options = onRequestOptions(executor, field, cursors);
				if (options.hasSuccessResults()) attachRequestedOptions(field, options.getResult());
			}

			// "display_field" takes precedence over "field" as the cursor column to read.
			String column = field.getAsString("display_field");
			if (TextUtils.isEmpty(column)) column = field.getAsString("field");

			// Fields with an "option_display_key" are never filled from the cursors.
			if (!TextUtils.isEmpty(column) && !field.containsKey("option_display_key")) {
				String value = CursorUtil.getValue(column, cursors);

				// Formatters are looked up by the column actually read, which is "display_field"
				// when set, not by "field".
				Formatter formatter = formatters.get(column);
				if (formatter != null) value = formatter.format(value);

				// An empty or null value, after formatting, keeps any existing value. A non-empty
				// one overwrites both "value" and "display_value".
				if (!TextUtils.isEmpty(value)) {
					field.put("value", value);
					field.put("display_value", value);
				}

				// When nothing was written, "display_value" falls back to the value the field
				// already had.
				if (field.containsKey("value") && !field.containsKey("display_value")) field.put("display_value", field.get("value"));
			}

			return false;
		});
	}

	/**
	 * Handles parsing the {@code field}'s {@link #getMissingResourceKey()} for additional information by executing a request to the
	 * server defined by {@code host}.
	 * @param executor the Request Executor used to make the request.
	 * @param field map containing information about a field.
	 * @param cursors an array of cursors which may be required for use when making server requests.
	 * @return the request options structure defined by the server.
	 */
	protected RequestResult<DataAccessor> onRequestOptions(RequestExecutor executor, DataAccessor field, Cursor... cursors) {
		// The URL is plain concatenation: host "api/" and resource "options/1" give
		// "api/options/1". No body, parameters or separator are added.
		return executor.doRequest(host + field.getAsString(getMissingResourceKey()), null, Collections.emptyMap(), headers);
	}

	/**
	 * Extracts the {@code options} from the {@code options} generated by calling {@link #onRequestOptions(RequestExecutor, DataAccessor,
	 * Cursor[])} and puts them back into the {@code field}.
	 * @param field map containing information about a field.
	 * @param options result of calling {@link #onRequestOptions(RequestExecutor, DataAccessor, Cursor[])}.
	 */
	protected void attachRequestedOptions(DataAccessor field, DataAccessor options) { }

	/** @return the key for the value of a field which refers to the URL where the options may be obtained. */
	protected String getMissingResourceKey() { return "options-resource"; }
}
