/*
 * Static reflection helpers that look up methods and fields by name over a list of classes, create
 * instances from a class name, a constructor signature or a static getInstance method, and read or
 * write field values, including dotted field paths. Failures mostly come back as null and are
 * reported through the global Logger, Android Log under LOG_TAG, or a printed stack trace.
 * getField and setField find fields through findField, invokeMethod falls back to getMethodByName,
 * and newInstance(String) hands the loaded class to newInstance(Class). No state is shared between
 * calls apart from the log tag constant.
 */
package com.priviza.android.script;

import android.util.Log;

import com.priviza.android.logging.Logger;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class AccessUtil {

    private static final String LOG_TAG = "Circuitry";

    ///////////////////////////////////////////////////////////////////////////
    // Method
    ///////////////////////////////////////////////////////////////////////////

    public static<T> Method getMethod(String name, Class<T> parameterType, Class... types) {
        // A non-null parameterType requires a public single-argument match, while a null one
        // matches the first public method with that name whatever its parameters.
        return parameterType != null ? getMethodByNameAndParameterType(name, parameterType, types) : getMethodByName(name, types);
    }

    /**
     * Reflectively find a {@link Method}, if no method can be found null will be returned.
     *
     * @param name - Name of method
     * @param parameterType - Single parameter type
     * @param types - Class types on which the lookup will occur
     * @param <T> parameter type
     * @return method found
     */
    public static<T> Method getMethodByNameAndParameterType(String name, Class<T> parameterType, Class... types) {
        Method method = null;
        List<Exception> exceptions = new ArrayList<Exception>();
        // First pass tries the exact parameter type on each class in the order given, and the
        // first class with a public match wins.
        for(Class c : types) {
            try {
                method = c.getMethod(name, parameterType);
                break;
            } catch (Exception e) {
                exceptions.add(e);
            }
        }
        if(method == null) {
            finder:
            for(Class c : types) {
                // Second pass retries with each interface that parameterType itself declares, so a
                // method taking an interface can be found from an implementing class;
                // getInterfaces does not include interfaces of superclasses or superinterfaces.
                // The labelled break leaves both loops on the first hit.
                Class[] interfaces = parameterType.getInterfaces();
                for(Class i : interfaces) {
                    try {
                        method = c.getMethod(name, i);
                        break finder;
                    } catch (Exception e) {
                        exceptions.add(e);
                    }
                }
            }
        }
        // Exceptions are only collected when a lookup threw, so an empty types array returns null
        // without logging.
        if(!exceptions.isEmpty() && method == null) {
            Logger.getGlobal().log("AccessUtil -- failed to find method with name: " + name);
            Log.v(LOG_TAG, "AccessUtil -- number of exceptions thrown: " + exceptions.size());
        }

        return method;
    }

    /**
     * Reflectively find a {@link Method}, if no method can be found null will be returned.<br>
     * Note -> only public {@link Method}'s will be matched!
     *
     * @param name - Name of method
     * @param types - Java class types on which the lookup will occur
     * @return method found
     */
    public static Method getMethodByName(String name, Class... types) {
        for(Class clazz : types) {
            // getMethods includes inherited public methods, and with overloads the first name
            // match in the returned array is used, so any one of them may come back.
            Method[] methods = clazz.getMethods();
            for (Method m : methods) {
                if (m.getName().equals(name)) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Reflectively find a {@link Method}, if no method can be found null will be returned
     *
     * @param name - Name of method
     * @param types - Java class types on which the lookup will occur
     * @return method found
     */
    public static Method getMethodByNameDeep(String name, Class... types) {
        for(Class clazz : types) {
            // getDeclaredMethods sees private methods but not inherited ones, so a method declared
            // only in a superclass is not found unless that superclass is also passed.
            Method[] methods = clazz.getDeclaredMethods();
            for (Method m : methods) {
                if (m.getName().equals(name)) {
                    return m;
                }
            }
        }
        return null;
    }
    ///////////////////////////////////////////////////////////////////////////
    // Class Assist
    ///////////////////////////////////////////////////////////////////////////

    public static<T> Class<? extends T> castToClass(Serializable serializable, Class<T> clazz) {
        Class<? extends T> cast = null;
        // The result is non-null only when serializable is a Class assignable to clazz; for
        // example Integer.class with clazz Number.class returns Integer.class, Integer.class with
        // String.class returns null, and a null serializable returns null.
        if (serializable instanceof Class) {
            Class serClass = (Class) serializable;
            if (clazz.isAssignableFrom(serClass)) {
                cast = serClass;
            }
        }
        return cast;
    }

    public static<T> Class<? extends T> getClassForName(String className) {
        Class<? extends T> clazz = null;
        try {
            // The generic cast is unchecked, so any loaded class is returned whatever T is; a
            // missing class prints the stack trace and gives null.
            clazz = (Class<? extends T>) Class.forName(className);
        } catch (ClassNotFoundException|ClassCastException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    public static Field findField(Object object, String name) {
        Class clazz = object.getClass();
        // Walks from the runtime class up the superclass chain and returns the first declared
        // field with that name, so a subclass field hides a superclass field of the same name;
        // interfaces are not searched and null means no class up to Object declares it.
        while (clazz != null) {
            try {
                return clazz.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                if(clazz.getName().equals("java.lang.Object")) {
                    break;
                }
                else {
                    clazz = clazz.getSuperclass();
                }
            }
        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Instances
    ///////////////////////////////////////////////////////////////////////////

    public static<T> T newInstance(String name) {
        T instance = null;
        Class<? extends T> clazz = null;
        try {
            // A null name or one containing "/" is never passed to Class.forName, which leaves
            // clazz null so the finally block logs the failure.
            if(name != null && !name.contains("/")) {
                clazz = (Class<? extends T>) Class.forName(name);
            }
        } catch (Exception e) {
            // the failure is logged below since no class was loaded
        } finally {
            if(clazz != null) {
                instance = newInstance(clazz);
            }
            else {
                Logger.getGlobal().log("Cannot load any Class with the name " + name);
            }
        }
        return instance;
    }

    public static<T> T newInstance(Class<T> clazz) {
        T instance = null;
        try {
            try {
                /** Try to create instance by default constructor */
                instance = clazz.newInstance();
                if(instance == null) {
                    Log.e(LOG_TAG, "Cannot create instance of Class: " + clazz);
                }
                return instance;
            } catch (Exception e) {}
            try {
                /** Try to create instance by instance method */
                Method methodInstance = clazz.getMethod("getInstance");
                if(Modifier.isStatic(methodInstance.getModifiers())) {
                    instance = (T) methodInstance.invoke(null);
                }
            } catch (Exception e) {}
            if(instance == null) {
                Log.e(LOG_TAG, "Cannot create instance of Class: " + clazz);
            }
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Cannot create instance of Class: " + clazz);
            throw e;
        }
        return instance;
    }

    public static<T> T newInstance(String className, Class[] parameterTypes, Object... arguments) {
        T instance = null;
        try {
            // The constructor must be public and match parameterTypes exactly; a missing class or
            // constructor, or a throwing constructor, gives null.
            Constructor constructor = Class.forName(className).getConstructor(parameterTypes);
            instance = (T) constructor.newInstance(arguments);
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Cannot create Class: " + className);
        }
        return instance;
    }

    public static<T> T newInstance(Class<? extends T> type, Class[] parameterTypes, Object... arguments) {
        T instance = null;
        try {
            Constructor constructor = type.getConstructor(parameterTypes);
            instance = (T) constructor.newInstance(arguments);
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Cannot create Class: " + type.getName());
        }
        return instance;
    }

    public static<T> T newInstance(String className, Object... arguments) {
        T instance = null;
        try {
            // Parameter types come from the arguments' runtime classes, so passing Integer 5 looks
            // for a public (Integer) constructor and will not match one declared as (int) or
            // (Number). A null argument throws NullPointerException here, which is caught and
            // gives null.
            Class[] argumentsTypes = new Class[arguments.length];
            for (int i = 0; i < arguments.length; i++) {
                argumentsTypes[i] = arguments[i].getClass();
            }
            Constructor constructor = Class.forName(className).getConstructor(argumentsTypes);
            instance = (T) constructor.newInstance(arguments);
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Cannot create Class: " + className);
        }
        return instance;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Actions
    ///////////////////////////////////////////////////////////////////////////

    public static<T> T getField(Object parent, String path) {
        // The path is split on dots and each segment is read from the previous value, so "a.b"
        // reads field a of parent and then field b of that value. A missing segment, a null
        // intermediate value or an empty path ends in the catch and returns null.
        T returnValue = (T) parent;
        String[] nodes = path.split("\\.");
        try {
            for(String p : nodes) {
                Field field = findField(parent, p);
                // setAccessible lets private and protected fields found by findField be read.
                field.setAccessible(true);
                returnValue = (T)field.get(parent);
                parent = returnValue;
            }
        } catch (Throwable e) {
            Logger.getGlobal().log("Cannot access field at path: " + path);
            returnValue = null;
        }
        return returnValue == null ? null : returnValue;
    }

    public static<T> T invokeMethod(final Object OBJECT, final String NAME, final Class[] PARAMATER_TYPES, final Object[] METHOD_ARGS) {
        T returnObject = null;
        Method method = null;
        try {
            // First tries an exact declared method on the runtime class, any access level but not
            // inherited; when that fails, the first public method with the name is used, which may
            // be an overload whose parameters do not fit METHOD_ARGS. Failures and void methods
            // both return null.
            method = OBJECT.getClass().getDeclaredMethod(NAME, PARAMATER_TYPES);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            if(method == null) {
                method = AccessUtil.getMethodByName(NAME, OBJECT.getClass());
            }
            if(method != null) {
                method.setAccessible(true);
                returnObject = (T) method.invoke(OBJECT, METHOD_ARGS);
            }
        } catch (Throwable t2) {
            t2.printStackTrace();
        }
        return returnObject;
    }

    public static<T> T getValue(String path) {
        T value = null;
        try {
            if (path != null) {
                // The path splits at the last dot, so "java.lang.Integer.MAX_VALUE" gives class
                // "java.lang.Integer" and field "MAX_VALUE". The field must be public and static
                // because it is read with a null receiver, and a path without a dot returns null.
                int index = path.lastIndexOf(".");
                if (index != -1) {
                    String CLASS_NAME = path.substring(0, index);
                    String FIELD_NAME = path.substring(index + 1);
                    Class<?> declaringClass = Class.forName(CLASS_NAME);
                    Field field = declaringClass.getField(FIELD_NAME);
                    value = (T) field.get(null);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return value;
    }

    public static<T> T getValue(Class declaringClass, String field) {
        T value = null;
        try {
            if (field != null) {
                // getField finds public fields including inherited ones; an instance field read
                // with a null receiver throws, which is caught and gives null.
                Field f = declaringClass.getField(field);
                value = (T) f.get(null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return value;
    }

    public static<T> T getValueFromDeclaredField(Class declaringClass, String field) {
        T value = null;
        try {
            if (field != null) {
                // getDeclaredField finds only fields declared on declaringClass itself, not
                // inherited ones, and the value is read with a null receiver so the field must be
                // static.
                Field f = declaringClass.getDeclaredField(field);
                value = (T) f.get(null);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return value;
    }

    public static void setField(String field, Object parent, Object value) {
        try {
            if (field != null) {
                // findField lets the field be private or inherited; a null parent or a missing
                // field throws inside the try and is only printed.
                Field f = findField(parent, field);
                f.setAccessible(true);
                f.set(parent, value);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
