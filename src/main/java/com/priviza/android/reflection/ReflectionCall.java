/*
 * Runs one reflective operation on a target object with call arguments.
 */
package com.priviza.android.reflection;

public interface ReflectionCall {
    void call(Object object, Object... parameters);
}
