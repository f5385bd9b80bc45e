/*
 * Writes a named field on a target object by reflection. The field is looked up on the first call
 * from the first target's class, made accessible, and cached, so later calls reuse it for any
 * target. Lookup and access failures are printed, not thrown.
 */
package com.priviza.android.reflection;

import java.lang.reflect.Field;

public class Assignment implements ReflectionCall {

    private final String fieldName;
    private Field field;

    public Assignment(String name) {
        fieldName = name;
    }

    @Override
    public void call(Object object, Object... parameters) {
        try {
            if (field == null) {
                field = object.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
            }
            field.set(object, parameters);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
}
