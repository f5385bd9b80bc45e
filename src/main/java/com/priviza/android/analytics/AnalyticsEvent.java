/*
 * Holds one configured analytics event: its id, category, label, action and value texts, optional
 * params, a comma list of extra variable names, and a map from data source keys to target names.
 * getRequiredVariables collects every variable name these refer to into a one-column cursor, built
 * on the first call and reused afterwards. getUsableId and to give the names the event is reported
 * under.
 */
package com.priviza.android.analytics;

import android.content.ContentValues;
import android.text.TextUtils;

import com.priviza.android.script.VariableUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Looks like this...
 * <pre>
 *&lt;events&gt;
 *  &lt;event id="E1" category="Category" label="Label" action="Action" variables="*" &gt;
 *      &lt;param name="id" value="$id"/&gt;
 *      &lt;data from="cards.*" to="category.*" /&gt;
 *  &lt;/event&gt;
 *&lt;/events&gt;
 * </pre>
 */
public class AnalyticsEvent {

    /**
     * Built once in getRequiredVariables and never rebuilt, so setters called after the first call
     * do not change the listed keys.
     */
    private AnalyticsCursor cursor;

    private ContentValues params;
    private List<String> variables = Collections.emptyList();
    private Map<String,String> map;
    private String id, category, action, label;
    /**
     * Default reported value; setValue(null) restores it.
     */
    private String value = "1";

    public void setLabel(String label) {
        this.label = label;
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setValue(String renderedValue) {
        this.value = renderedValue == null? "1" : renderedValue;
    }
    public void setCategory(String category) {
        this.category = category;
    }
    public String getId() {
        return id;
    }

    AnalyticsCursor getRequiredVariables() {
        if(cursor==null) {
            cursor = new AnalyticsCursor();
            // Names found in label, value and category come first, then those in param values,
            // then the trimmed variables list, then the data map's source keys. The same name may
            // appear in more than one row.
            for (String key : VariableUtil.getVariables(label, value, category)) {
                cursor.addRowFromKey(key);
            }
            if(hasParams()) {
                for(String k : params.keySet()){
                    for(String key: VariableUtil.getVariables(params.getAsString(k))) {
                        cursor.addRowFromKey(key);
                    }
                }
            }
            for (String key : variables) {
                cursor.addRowFromKey(key.trim());
            }
            if (map != null) {
                for (String key : map.keySet()) {
                    cursor.addRowFromKey(key);
                }
            }
        }
        return cursor;
    }

    @Override
    public String toString() {
        return id + " : " + category + " : " + label + " : " + action + " : " + value;
    }

    public void setAction(String action) {
        this.action = action;
    }
    public String getAction() {
        return action;
    }
    public String getCategory() {
        return category;
    }
    public long getValue() {
        long parsed = 1L;
        try {
            // A value that is not a whole number, such as "$count" or "2.5", reports 1.
            parsed = Long.parseLong(value);
        } catch (Throwable e) {
        }
        return parsed;
    }
    public String getLabel() {
        return label;
    }
    public void setVariables(String variables) {
        if(!TextUtils.isEmpty(variables)) {
            // Splitting "a, b" gives "a" and " b"; the spaces are trimmed when the cursor is
            // built. Empty or null input keeps the previous list.
            this.variables = Arrays.asList(variables.split(","));
        }
    }

    public void addDataItem(String k, String v) {
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(k, v);
    }

    /**
     * Gives the target name that addDataItem recorded for a source key, or the key itself when
     * none was recorded.
     */
    public String to(String k) {
        String v = map != null ? map.get(k) : null;
        return v != null ? v : k;
    }

    public void addParam(ContentValues params){
        if(this.params==null){
            this.params = new ContentValues();
        }
        // Merges into earlier params; a repeated key takes the newer value.
        this.params.putAll(params);
    }

    public ContentValues getParams(){
        return this.params;
    }

    public boolean hasParams(){
        return this.params!=null;
    }

    public String getUsableId() {
        String renderedId = null;
        // Without an id, a label " Add to cart " becomes "Add_to_cart", and a null label gives "".
        if(TextUtils.isEmpty(id)) {
            renderedId = label !=null ? label.trim().replace(" ","_") : "";
        } else {
            renderedId = id;
        }
        return renderedId;
    }
}
