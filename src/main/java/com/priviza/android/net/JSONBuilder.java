/*
 * Builds a JSONObject through chained calls that write into whichever object or array is current.
 * startObject, startArray and startObjectInArray save the current container on a stack and step
 * into a new one. endObject, endArray and endObjectInArray pop back, so each start needs its
 * matching end in reverse order. Array calls need a prior startArray, because currentArray starts
 * null. Most write failures are swallowed unless the builder is strict, in which case they are
 * rethrown wrapped in RuntimeException.
 */
package com.priviza.android.net;

import com.priviza.android.util.StringUtil;

import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONBuilder {
    private final boolean mStrictMode;
    private JSONObject root, currentObject;
    private JSONArray currentArray;
    /**
     * Parents saved by startObject and startObjectInArray; popping with no matching push throws
     * EmptyStackException.
     */
    private Stack<JSONObject> objectStack = new Stack<>();
    /**
     * Arrays saved by startArray, the first push being null.
     */
    private Stack<JSONArray> arrayStack = new Stack<>();

    public JSONBuilder(boolean strict) {
        this.mStrictMode = strict;
        root = new JSONObject();
        currentObject = root;
    }

    public JSONBuilder() {
        this(false);
    }

    /**
     * Writes straight into the given object instead of a new one; this builder is never strict.
     */
    public JSONBuilder(JSONObject object) {
        this.mStrictMode = false;
        root = object;
        currentObject = root;
    }

    public final boolean isStrict() {
        return mStrictMode;
    }

    public JSONBuilder put(String key, Object value) {
        try {
            currentObject.put(key, value);
        } catch (Throwable e) {
            if(mStrictMode)
                throw new RuntimeException(e);
        }

        return this;
    }

    /**
     * Before any startArray, currentArray is null; the resulting NullPointerException is swallowed
     * unless strict.
     */
    public JSONBuilder putArrayElement(Object value) {
        try {
            currentArray.put(value);
        } catch (Throwable e) {
            if(mStrictMode)
                throw new RuntimeException(e);
        }

        return this;
    }

    /**
     * A JSONArray is stored as is. Other values go through String.valueOf and are parsed, wrapped
     * in brackets unless they already start with '[', so 5 becomes [5] and "1,2" becomes [1,2].
     */
    public JSONBuilder putAsArray(String key, Object value) {
        try {
            if (value instanceof JSONArray) {
                currentObject.put(key, value);
            } else {
                final String s = String.valueOf(value);
                if (s.startsWith("[")) {
                    currentObject.put(key, new JSONArray(s));
                } else {
                    currentObject.put(key, new JSONArray("[" + s + "]"));
                }
            }
        } catch (Throwable e) {
            if (mStrictMode)
                throw new RuntimeException(e);
        }

        return this;
    }

    /**
     * Only a JSONObject or text starting with '{' is stored; any other value is skipped silently,
     * even in strict mode.
     */
    public JSONBuilder putAsObject(String key, Object value) {
        try {
            if (value instanceof JSONObject) {
                currentObject.put(key, value);
            } else {
                final String s = String.valueOf(value);
                if (s.startsWith("{"))
                    currentObject.put(key, new JSONObject(s));
            }
        } catch (Throwable e) {
            if (mStrictMode)
                throw new RuntimeException(e);
        }
        return this;
    }

    /**
     * Only non-empty String values are stored; null, empty strings and every non-String value are
     * skipped.
     */
    public JSONBuilder putIfNotNullOrEmpty(String key, Object value) {

        if (value != null) {
            if (value instanceof String) {
                if (!(((String) value).isEmpty())) {
                    try {
                        currentObject.put(key, value);
                    } catch (Throwable e) {
                        if (mStrictMode)
                            throw new RuntimeException(e);
                    }

                }
            }
        }
        return this;
    }

    /**
     * Stores the String unchanged when StringUtil.couldBeAnInteger accepts it, so the field holds
     * text, not a number; non-String values are skipped.
     */
    public JSONBuilder putIfIsDigitOnly(String key, Object value) {

        if (value != null) {
            if (value instanceof String) {
                if (StringUtil.couldBeAnInteger((String) value)) {
                    try {
                        currentObject.put(key, value);
                    } catch (Throwable e) {
                        if (mStrictMode)
                            throw new RuntimeException(e);
                    }

                }
            }
        }
        return this;

    }

    /**
     * Adds by to the current value and stores an int. A Number is truncated by intValue (2.7 plus
     * 1 gives 3), a String is parsed ("4" plus 2 gives 6), and a missing key starts at by. An
     * unparseable string leaves the key unchanged and prints the stack trace unless strict.
     */
    public JSONBuilder increment(String key, int by) {
        final Object o = currentObject.opt(key);
        try {
            if (o instanceof Number) {
                currentObject.put(key, ((Number) o).intValue() + by);
            } else if (o instanceof String) {
                currentObject.put(key, Integer.parseInt((String) o) + by);
            } else {
                currentObject.put(key, by);
            }
        } catch (Throwable throwable) {
            if (mStrictMode)
                throw new RuntimeException(throwable);
            throwable.printStackTrace();
        }

        return this;
    }

    public JSONBuilder putArray(String key, Object... objs) {
        try {
            JSONArray array = new JSONArray();

            for (Object o : objs) {
                array.put(o);
            }

            currentObject.put(key, array);
        } catch (Throwable e) {
            if(mStrictMode)
                throw new RuntimeException(e);
        }

        return this;
    }

    /**
     * Skips null elements and empty strings, and adds the key only if at least one element
     * remains.
     */
    public JSONBuilder putArrayIfNotEmpty(String key, Object... objs) {
        try {
            JSONArray array = new JSONArray();

            for (Object o : objs) {
                if (o instanceof String) {
                    if (!(((String) o).isEmpty())) {
                        array.put(o);
                    }
                } else {
                    if (o != null) {
                        array.put(o);
                    }
                }

            }

            if (array.length() > 0) {
                currentObject.put(key, array);
            }

        } catch (Throwable e) {
            if(mStrictMode)
                throw new RuntimeException(e);
        }

        return this;
    }

    public JSONBuilder create(String title) {
        return this;
    }

    @Override
    public String toString() {
        return build().toString();
    }

    /**
     * Returns the root itself, so later calls on this builder still change the returned object.
     */
    public JSONObject build() {
        return root;
    }

    public DataAccessor accessor() {
        return new JSONDataAccessor(root);
    }

    /**
     * A JSONException here is printed, not rethrown, whatever the strict flag. The parent was
     * already pushed, so endObject still pops back to it.
     */
    public JSONBuilder startObject(String objectTitle) {
        try {
            objectStack.push(currentObject);
            JSONObject newObject = new JSONObject();
            currentObject.put(objectTitle, newObject);
            currentObject = newObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Appends a new object to the current array and makes it current. There is no catch, so
     * calling this before startArray throws NullPointerException.
     */
    public JSONBuilder startObjectInArray() {
        objectStack.push(currentObject);
        JSONObject newObject = new JSONObject();
        currentArray.put(newObject);
        currentObject = newObject;
        return this;
    }

    public JSONBuilder endObjectInArray() {
        currentObject = objectStack.pop();
        return this;
    }

    /**
     * Pushes currentArray even when it is null, so the matching endArray restores null for the
     * outermost array.
     */
    public JSONBuilder startArray(String arrayTitle) {
        try {
            arrayStack.push(currentArray);
            JSONArray newArray = new JSONArray();
            currentObject.put(arrayTitle, newArray);
            currentArray = newArray;
        } catch (JSONException e) {
            if(mStrictMode)
                throw new RuntimeException(e);
        }

        return this;
    }

    public JSONBuilder endObject() {
        currentObject = objectStack.pop();
        return this;
    }

    public JSONBuilder endArray() {
        currentArray = arrayStack.pop();
        return this;
    }
}
