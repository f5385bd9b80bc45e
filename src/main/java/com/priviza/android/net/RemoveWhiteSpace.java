/*
 * Field updater that deletes every space character from a string value and turns null into an
 * empty string; tabs and other whitespace stay.
 */
package com.priviza.android.net;

public class RemoveWhiteSpace implements FieldUpdater<String> {
    @Override
    public String update(DataAccessor reader, String key, String value) {
        return value != null ? value.replaceAll(" ", "") : "";
    }
}
