/*
 * Collects form field values into FieldInput entries keyed by field name and sends them through
 * the AsyncAction submit path. Views register through addFormItem or addPieceOfTheForm, and values
 * also arrive from create parameters in onDataReady or through putInput and setInputValue. On
 * submit, extractValues gathers every named input into a JSON or map accessor depending on format.
 * Keys marked "form.submitter.exclude" in onCreate are skipped by addFormItem and onDataReady, and
 * clearBounds unbinds all inputs and drops their validators so the form can be bound again.
 */
package com.priviza.android.form;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.priviza.android.R;
import com.priviza.android.action.AsyncAction;
import com.priviza.android.model.ViewInfo;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.JSONDataAccessor;
import com.priviza.android.net.MapDataAccessor;
import com.priviza.android.script.VariableUtil;
import com.priviza.android.util.CursorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Container for multiple values of various types, allowing to submit form to the server via RESTful interface
 */
public class FormSubmitter extends AsyncAction implements OnFormDataChangedListener
{
	private boolean collectAllErrors;
	private boolean autoUpdate;
	private List<String> excludes;
	private String format;
	/**
	 * Insertion order is kept, so validation and extraction visit inputs in the order they were
	 * first added; the factory is built on this same map.
	 */
	private final Map<String, FieldInput> inputs = new LinkedHashMap<>();
	private final FieldInputFactory fieldInputFactory = new FieldInputFactory(inputs);

	public FormSubmitter() { this.excludes = new ArrayList<>(); }

	public <T extends View & PieceOfFormViewGroup> FieldInput addPieceOfTheForm(T view, ViewInfo info, String key, Cursor... cursors) {
		FieldInput input = addFormItem(view, info, key, cursors);

		// The view only becomes a change source when an input was created; the result is null for
		// an empty or excluded key.
		if (input != null) {
			view.setFieldInput(input);
			view.setOnDataChangedListener(this);
		}

		return input;
	}

	public FieldInput addFormItem(View view, ViewInfo info, String key, Cursor... cursors) {
		if (!TextUtils.isEmpty(key)) {
			// Variable keys are resolved from the cursors before the exclude check, so exclusions
			// match the resolved field name.
			if (VariableUtil.isVariable(key)) key = CursorUtil.getValue(VariableUtil.getVariable(key), cursors);

			if (!excludes.contains(key)) {
				FieldInput input = createInput(key, info, cursors, view);

				input.setBound(true);

				return input;
			}
		}

		return null;
	}

	private FieldInput createInput(String key, ViewInfo info, Cursor[] cursors, View view) {
		FieldInput input = fieldInputFactory.obtain(key, info, cursors);

		input.add(key.hashCode(), info.validator, view);

		// Tagging the view with its resolved key lets a view be mapped back to its field.
		view.setTag(R.id.com_priviza_field, key);

		return input;
	}

	public FieldInput getInput(String key) { return inputs.get(key); }
	protected Map<String, FieldInput> getInputs() { return inputs; }

	public FieldInput putInput(String key, String value) {
		FieldInput input = fieldInputFactory.obtain(key);
		input.setValue(value);

		return input;
	}

	@Override public void onDataReady(Cursor cursor) {
		super.onDataReady(cursor);

		Bundle parameters = getCreateParameters();

		if (parameters != null) {
			for (String setting : parameters.keySet()) {
				if (excludes.contains(setting)) continue;

				int index;
				String value = parameters.getString(setting);

				// A null parameter value means the setting name is itself a column; a variable
				// value names a column; any other value is used literally. If the column is
				// missing, the setting is skipped.
				if (value == null) {
					index = cursor.getColumnIndex(setting);
					if (index == -1) continue;
					value = cursor.getString(index);
				}
				else if (VariableUtil.isVariable(value)) {
					index = cursor.getColumnIndex(VariableUtil.getVariable(value));
					if (index == -1) continue;
					value = cursor.getString(index);
				}

				FieldInput input = fieldInputFactory.obtain(setting);
				input.add(0);
				input.insert(0, value);
			}
		}
	}

	@Override
	public <T extends View & PieceOfFormViewGroup> void onDataChange(T view, FieldInput input) {
		// When autoUpdate is on, every change submits the whole form; otherwise changes only stay
		// in the inputs.
		if (isAutoUpdate()) submit(view, extractValues(), isMultipart());
	}

	public void submit(View view) { submit(view, extractValues(), isMultipart()); }

	@Override public void onCreate(Bundle parameters) {
		super.onCreate(parameters);

		if (parameters != null) {
			// A parameter whose value is exactly "form.submitter.exclude" excludes its key, which
			// affects only fields added after onCreate runs.
			for (String key : parameters.keySet())
				if ("form.submitter.exclude".equals(parameters.get(key)))
					excludes.add(key);
		}
	}

	/**
	 * Removes all the saved values from the captured input
	 */
	public void reset() { inputs.clear(); }

	public boolean isAutoUpdate() { return autoUpdate; }
	public void setAutoUpdate(boolean update) { autoUpdate = update; }

	/**
	 * Sets a new value for a specific form element
	 * @param name unique identification key for the form's element
	 * @param value new value, which will be assigned to the corresponding element
	 */
	public void setInputValue(String name, String value) {
		FieldInput input = inputs.get(name);
		if (input != null) {
			// Unknown names are ignored; only existing inputs are updated.
			input.setIsStringValue(false);
			input.setValue(value);
		}
	}

	/**
	 * Checks whether all the bound form items are valid
	 * @return true if all bound elements are declared as valid, false otherwise
	 */
	public boolean isBoundFieldsValid() {
		// Inputs that are not bound are ignored, so with no bound inputs the result is true.
		for (FieldInput input : inputs.values())
			if (input.isBound() && !input.isValid())
				return false;

		return true;
	}

	private DataAccessor extractValues() {
		Map<String, Object> values = new HashMap<>();

		for (FieldInput input : inputs.values()) {
			// Nameless inputs are skipped. A Map value is flattened into the top level, so an
			// input "address" holding {city: X} sends "city", not "address", and its keys can
			// overwrite other fields.
			if (TextUtils.isEmpty(input.getName())) continue;

			Object value = input.getValue();

			if (value instanceof Map) values.putAll((Map<String, Object>) value);
			else if (value != null) values.put(input.getName(), value);
		}

		// setFormat lower-cases the format, so "JSON" also selects JSON; null or any other value
		// selects the map accessor.
		return "json".equals(format)
				? new JSONDataAccessor(values)
				: new MapDataAccessor(values);
	}

	public ContentValues extractContentValues() { return extractValues(inputs); }

	/**
	 * Collects values from the given form elements and returns them as a single {@link ContentValues} collection
	 * @param inputs Map of keys paired with values, nested maps or form inputs
	 * @return {@link ContentValues} collection with all the values from {@code inputs}
	 */
	public ContentValues extractValues(Map<String, ?> inputs) {
		ContentValues cv = new ContentValues();

		for (String key : inputs.keySet()) {
			Object value = inputs.get(key);

			// Nested maps merge recursively, and FieldInput entries are stored under their own
			// name rather than the map key.
			if (value instanceof Map) cv.putAll(extractValues((Map<String, ?>) value));
			else if (value instanceof FieldInput) {
				FieldInput input = (FieldInput) value;
				packValues(cv, input.getName(), input.getValue());
			}
			else if (value != null) packValues(cv, key, value);
		}

		return cv;
	}

	public static ContentValues packValues(ContentValues cv, String name, Object value) {
		// Null values and types other than these eight are dropped without notice.
		if (value instanceof String) cv.put(name, (String) value);
		else if (value instanceof Integer) cv.put(name, (Integer) value);
		else if (value instanceof Boolean) cv.put(name, (Boolean) value);
		else if (value instanceof Double) cv.put(name, (Double) value);
		else if (value instanceof Float) cv.put(name, (Float) value);
		else if (value instanceof Long) cv.put(name, (Long) value);
		else if (value instanceof Short) cv.put(name, (Short) value);
		else if (value instanceof Byte) cv.put(name, (Byte) value);

		return cv;
	}

	/**
	 * Stored values are kept; only the binding flags and validators are cleared.
	 */
	public void clearBounds() {
		for (FieldInput input : inputs.values()) {
			input.setBound(false);
			input.clearValidators();
		}
	}

	public void setFormat(String format) { this.format = format == null ? null : format.toLowerCase(); }
}
