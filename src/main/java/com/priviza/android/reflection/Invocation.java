/*
 * Calls a named method on a target object by reflection. The method is found through AccessUtil on
 * the first call from the first target's class and cached for later calls. Any failure is printed,
 * not thrown, and the return value is dropped.
 */
package com.priviza.android.reflection;

import com.priviza.android.script.AccessUtil;

import java.lang.reflect.Method;

public class Invocation implements ReflectionCall {
    private final String methodName;
    private Method method;

    public Invocation(String name) {
        methodName = name;
    }

    @Override
    public void call(Object object, Object... parameters) {
        try {
            if (method == null) {
                method = AccessUtil.getMethodByNameDeep(methodName, object.getClass());
                method.setAccessible(true);
            }
            method.invoke(object, parameters);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
