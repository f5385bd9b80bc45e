/*
 * Joins the "name" of each object in the row's "tags" JSON array into a comma-separated line. The
 * TextView is shown when that line is non-empty and hidden otherwise.
 */
package com.norverix.android.directory.binders;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.priviza.android.bind.Binder;
import com.priviza.android.model.ViewInfo;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Binder for listview that populates the TextView with tags.
 */
public class TagBinder implements Binder<TextView> {

    @Override
    public boolean onBind(TextView view, ViewInfo viewInfo, Cursor cursor) {
        try {
            String tagString = "";
            JSONArray tagsJsonArray;
            String json = cursor.getString(cursor.getColumnIndex("tags"));
            if (!TextUtils.isEmpty(json)) {
                tagsJsonArray = new JSONArray(json);
                for (int i = 0; i < tagsJsonArray.length(); i++) {
                    // For example, [{"name":"Parks"},{"name":"Food"}] builds "Parks, Food, "
                    // before the trailing separator is cut.
                    tagString = tagString + tagsJsonArray.optJSONObject(i).optString("name") + ", ";
                }
                if (tagString.endsWith(", ")) {
                    // Cuts the final ", ", which every loop pass appends.
                    tagString = tagString.substring(0, tagString.length() - 2);
                }
            }
            if (!TextUtils.isEmpty(tagString)) {
                view.setVisibility(View.VISIBLE);
                view.setText(tagString);
            } else {
                view.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // Ignore JSON errors
        }
        return true;
    }

}
