/*
 * Reads the columns of one form item row from a cursor by key. The columns hold the field name,
 * label, value, type, validation settings and option settings. Options and selected options stored
 * as strings are turned into cursors or JSON accessors.
 */
package com.priviza.android.form;

import android.database.Cursor;

import com.priviza.android.cursor.BasicReader;
import com.priviza.android.cursor.CheckableAndIdentifiableCursor;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.JSONDataAccessor;
import com.priviza.android.net.ThereIsNoResultAccessor;
import com.priviza.android.util.CursorUtil;

/**
 * Utility for reading form items resources.
 */
public class FormItemReader extends BasicReader {

    public interface Selector {
        String getOptionKey();

        String getSelectionKey();
    }

    public FormItemReader(Cursor cursor) {
        super(cursor);
    }

    public String getField() {
        return get("field");
    }

    public String getLabel() {
        return get("label");
    }

    public String getValue() {
        return get("value");
    }

    public String getDisplayValue() {
        return get("display_value");
    }

    public String getType() {
        return get("type");
    }

    public String getAction() {
        return get("action");
    }

    public String getValidation() {
        return get("validation");
    }

    public String getValidationMessage() {
        return get("validation_message");
    }

    /**
     * An item whose validators column yields no entries gets a ThereIsNoResultAccessor instead of
     * a JSON accessor of size zero.
     */
    public DataAccessor getValidators() {
        DataAccessor result = new JSONDataAccessor(get("validators"));
        if (result.size() == 0) {
            return new ThereIsNoResultAccessor();
        } else {
            return result;
        }
    }

    public String getOptionsDisplayKey() {
        return get("option_display_key");
    }

    public String getSelectedOptionsIdKey() {
        return get("selected_option_id_key");
    }

    public String getOptionsIdKey() {
        return get("option_id_key");
    }

    /**
     * When the row gives no editable value, true is passed as the default.
     */
    public boolean isEditable() {
        return getBoolean("editable", true);
    }

    /**
     * Returns false for both a missing and an empty type string.
     */
    public boolean hasType() {
        return getType() != null && !getType().isEmpty();
    }

    public String getFormat() {
        return get("format");
    }

    public CheckableAndIdentifiableCursor getOptions() {
        // Parses the options column string into a cursor whose rows can be checked and identified.
        return new CheckableAndIdentifiableCursor(CursorUtil.createDataReaderCursorFromString(get("options")));
    }

    public CheckableAndIdentifiableCursor getSelectedOptions() {
        // Uses the hyphenated options-selected column. When the string yields no cursor this
        // returns null rather than wrapping it.
        final Cursor cursor = CursorUtil.createDataReaderCursorFromString(get("options-selected"));
        if (cursor == null) {
            return null;
        }
        return new CheckableAndIdentifiableCursor(cursor);
    }

    public DataAccessor getSelectedOptionsAsDataAccessor() {
        // Reads the same options-selected column as getSelectedOptions, but as a JSON accessor
        // instead of a cursor.
        return new JSONDataAccessor(get("options-selected"));
    }

}
