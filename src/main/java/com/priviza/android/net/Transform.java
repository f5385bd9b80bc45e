/*
 * Function from a DataAccessor to a value; property(key) builds one that returns reader.get(key).
 */
package com.priviza.android.net;

public interface Transform<R> {

    R apply(DataAccessor reader);

    static Transform<Object> property(String key) {
        return reader -> reader.get(key);
    }

}
