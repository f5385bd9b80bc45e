/*
 * Remembers measured width and height per view class and measurement id in one process-wide static
 * map, so later views with the same id can reuse a size. Each instance binds a class name and an
 * id. setMeasuredDimension stores into the shared map, and getMeasuredDimension or the static
 * getDimensions reads it back. Lookups that miss return NULL_PAIR.
 */
package com.priviza.android.view;

import android.view.ViewGroup;

import java.util.HashMap;

public class MeasurementCache {

    public interface MeasureCaching {
        void setMeasurementCache(MeasurementCache measurementCache);

        String getMeasurementId();
    }

    /**
     * Shared fallback of WRAP_CONTENT in both directions. It is the same object returned by every
     * missed lookup, so changing it changes all of them.
     */
    public static final ViewGroup.MarginLayoutParams NULL_PAIR
            = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
            , ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Keyed by class name and then by measurement id, so equal ids under different classes do not
     * collide.
     */
    public static final HashMap<String, HashMap<String, ViewGroup.MarginLayoutParams>> CACHED_DIMENSIONS
            = new HashMap<>();

    private String mMeasurementId;
    private String mType;

    public MeasurementCache(Class type, String measurementId) {
        mType = type.getName();
        mMeasurementId = measurementId;
    }

    public MeasurementCache(Class type) {
        mType = type.getName();
    }

    public void setMeasuredDimension(int width, int height) {
        // Nothing is stored when there is no id.
        if (mMeasurementId != null) {
            HashMap<String, ViewGroup.MarginLayoutParams> map
                    = CACHED_DIMENSIONS.get(mType);
            if (map == null) CACHED_DIMENSIONS.put(mType, map = new HashMap<>());

            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, height);
            map.put(mMeasurementId, params);
        }
    }

    public ViewGroup.MarginLayoutParams getMeasuredDimension() {
        return getDimensions(mType, mMeasurementId);
    }

    public void setId(String measurementId) {
        mMeasurementId = measurementId;
    }

    public static ViewGroup.MarginLayoutParams getDimensions(String type, String measurementId) {
        ViewGroup.MarginLayoutParams params = null;
        HashMap<String, ViewGroup.MarginLayoutParams> map = null;
        if (measurementId != null && type != null) {
            map = CACHED_DIMENSIONS.get(type);
            if (map != null) {
                params = map.get(measurementId);
            }
        }
        return params != null ? params : NULL_PAIR;
    }

    public String getId() {
        // Returns the last slash-separated segment: "list/row/title" gives "title", and "a/b/"
        // gives "b" because split drops trailing empty strings. A null id throws.
        String[] split = mMeasurementId.split("/");
        return split[split.length - 1];
    }

    public static void clear() {
        CACHED_DIMENSIONS.clear();
    }

    public static void log(String mMeasurementId, int width, int height) {
    }
}
