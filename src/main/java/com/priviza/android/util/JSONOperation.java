package com.priviza.android.util;

import android.net.Uri;
import android.text.TextUtils;

import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.JSONDataAccessor;
import com.priviza.android.script.VariableUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One step of a path into a JSON tree, linked to the next step. An object step reads the field
 * {@code name}; an array step reads the array {@code name} (the current value itself when the name
 * is empty) and, when an index is set, its element at that index. {@link #create(String)} parses
 * paths such as {@code a.b[2].c}; names may hold {@code ${var}} parts, which
 * {@link #getArrayFromDynamicPath(DataAccessor, Uri)} fills from the Uri's query parameters.
 */
public class JSONOperation {

    private String name;
    private int index = -1;
    private boolean isObject;
    private boolean isDynamic;
    private boolean isReturnTypeJSONArray;
    private JSONOperation nextOperation;

    /**
     * Parses a dotted path with optional indexes, e.g. {@code data.items[0].name} or
     * {@code [1][2]}. An empty part, as in {@code ""} or {@code "[]"}, reads the current value.
     */
    public static JSONOperation create(String path) {
        List<JSONOperation> steps = new ArrayList<>();
        for (String part : (path == null ? "" : path).split("\\.", -1)) {
            int bracket = part.indexOf('[');
            JSONOperation step = new JSONOperation();
            step.setObject(bracket < 0);
            step.setName(bracket < 0 ? part : part.substring(0, bracket));
            steps.add(step);
            // Every "[n]" after the first adds a step on the element read by the one before.
            while (bracket >= 0) {
                int close = part.indexOf(']', bracket);
                if (close < 0) {
                    break;
                }
                String index = part.substring(bracket + 1, close).trim();
                if (step.index >= 0) {
                    step = new JSONOperation();
                    step.setName("");
                    steps.add(step);
                }
                if (StringUtil.couldBeAnInteger(index)) {
                    step.setIndex(Integer.parseInt(index));
                }
                bracket = part.indexOf('[', close);
            }
        }
        for (int i = 1; i < steps.size(); i++) {
            steps.get(i - 1).setNextOperation(steps.get(i));
        }
        JSONOperation root = steps.get(0);
        JSONOperation last = steps.get(steps.size() - 1);
        root.setDynamic(VariableUtil.hasVariablePart(path));
        root.setReturnTypeJSONArray(!last.isObject());
        return root;
    }

    /**
     * The value at the end of the path: a JSONDataAccessor for an object or array, the plain value
     * otherwise, or null when a step is missing.
     */
    public Object get(DataAccessor accessor) {
        return get(accessor, null);
    }

    /**
     * The value at the end of the path as text; "" when it is missing.
     */
    public String getAsString(DataAccessor accessor) {
        Object value = get(accessor);
        return (value == null || value == JSONObject.NULL) ? "" : String.valueOf(value);
    }

    /**
     * The accessor at the end of the path (normally an array), or null when there is none.
     */
    public DataAccessor getArray(DataAccessor accessor) {
        Object value = get(accessor);
        return (value instanceof DataAccessor) ? (DataAccessor) value : null;
    }

    /**
     * As {@link #getArray(DataAccessor)}, with the {@code ${var}} parts of the names first filled
     * from the query parameters of {@code uri}.
     */
    public DataAccessor getArrayFromDynamicPath(DataAccessor accessor, Uri uri) {
        Object value = get(accessor, uri);
        return (value instanceof DataAccessor) ? (DataAccessor) value : null;
    }

    private Object get(DataAccessor accessor, Uri uri) {
        Object value = accessor;
        for (JSONOperation step = this; step != null && value != null; step = step.nextOperation) {
            value = step.apply(value, uri);
        }
        return value;
    }

    /**
     * Applies this step alone to {@code value}.
     */
    private Object apply(Object value, Uri uri) {
        String key = name;
        if (uri != null && VariableUtil.hasVariablePart(key)) {
            key = VariableUtil.replaceInString(key, uri);
        }
        if (!TextUtils.isEmpty(key)) {
            if (!(value instanceof DataAccessor)) {
                return null;
            }
            value = ((DataAccessor) value).get(key);
        }
        if (!isObject && index >= 0) {
            value = elementAt(value, index);
        }
        return value;
    }

    private static Object elementAt(Object value, int index) {
        Object element = null;
        if (value instanceof JSONDataAccessor) {
            JSONArray array = ((JSONDataAccessor) value).toJSONArray();
            element = (array != null) ? array.opt(index) : null;
        } else if (value instanceof JSONArray) {
            element = ((JSONArray) value).opt(index);
        } else if (value instanceof DataAccessor && ((DataAccessor) value).isArray()) {
            DataAccessor accessor = (DataAccessor) value;
            element = (index < accessor.size()) ? accessor.getItemAt(index) : null;
        }
        if (element instanceof JSONObject) {
            element = new JSONDataAccessor((JSONObject) element);
        } else if (element instanceof JSONArray) {
            element = new JSONDataAccessor((JSONArray) element);
        } else if (element == JSONObject.NULL) {
            element = null;
        }
        return element;
    }

    /**
     * True until a name is set: the step was made for neither an object nor an array.
     */
    public boolean isIncomplete() {
        return name == null;
    }

    public boolean isObject() {
        return isObject;
    }

    public void setObject(boolean object) {
        isObject = object;
    }

    public void setName(String name) {
        this.name = (name == null) ? null : name.trim();
        isDynamic = VariableUtil.hasVariablePart(name);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNextOperation(JSONOperation nextOperation) {
        this.nextOperation = nextOperation;
    }

    /**
     * On the first step, true when any step of the path has a {@code ${var}} part.
     */
    public boolean isDynamic() {
        return isDynamic;
    }

    public void setDynamic(boolean dynamic) {
        isDynamic = dynamic;
    }

    public void setReturnTypeJSONArray(boolean returnTypeJSONArray) {
        isReturnTypeJSONArray = returnTypeJSONArray;
    }
}
