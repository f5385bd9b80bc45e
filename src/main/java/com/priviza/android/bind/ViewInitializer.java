/*
 * Records property assignments and later applies them to a view reflectively. add turns a property
 * name into a setter name and stores the value, already converted for literal booleans, numbers
 * and resource ids. initialize finds that setter on the view's class, resolves variables against a
 * cursor, converts the value for the setter's parameter and invokes it. Each entry is applied on
 * its own, so a failure is printed and the next entry is still tried.
 */
package com.priviza.android.bind;

import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;

import com.priviza.android.parse.ParseUtil;
import com.priviza.android.script.AccessUtil;
import com.priviza.android.script.VariableUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Holder of the initialization information.
 */
public class ViewInitializer {
    /**
     * Entries are applied in the order they were added.
     */
    private List<InitHolder> initHolders = new ArrayList<>();

    /**
     * Picks the parameter class used to look up the setter. For example, "res" and "res-color"
     * give int, "res-drawable" gives Drawable and "integer" gives Integer. Untyped values fall
     * back to the value's runtime class. Any other "res" suffix, or a null value, gives null.
     */
    private static Class getParameterClass(InitHolder i) {
        if (i.type.startsWith("res")) {
            if (i.type.equals("res")) {
                return int.class;
            } else if (i.type.endsWith("drawable")) {
                return Drawable.class;
            } else if (i.type.endsWith("string")) {
                return String.class;
            } else if (i.type.endsWith("color")) {
                return int.class;
            }
        } else if (i.type.equals("boolean")) {
            return boolean.class;
        } else if (i.type.equals("cls")) {
            // For "cls", the value string names the class the setter must accept.
            return AccessUtil.getClassForName((String) i.value);
        } else if (i.type.equals("integer")) {
            return Integer.class;
        } else if (i.type.equals("float")) {
            return Float.class;
        } else if (i.type.equals("long")) {
            return Long.class;
        } else if (i.type.equals("double")) {
            return Double.class;
        } else if (i.value != null) {
            return i.value.getClass();
        }
        return null;
    }

    public void initialize(View view, Cursor cursor) {
        for (InitHolder i : initHolders) {
            try {
                Method m = AccessUtil.getMethod(i.property, getParameterClass(i), view.getClass());
                Object value = i.value;
                // Variables resolve against the cursor here, after the parameter type was chosen.
                if (i.value instanceof String && VariableUtil.isVariable(((String) i.value))) {
                    value = VariableUtil.resolve(((String) i.value), cursor);
                }

                // For "res-" types, a textual value is first resolved to a resource id. The id is
                // then converted by the setter's parameter type: a String or CharSequence setter
                // gets the string, an int setter of a color type gets the color value, and a
                // Drawable setter gets the drawable. Plain "res" keeps the raw id.
                if (i.type.startsWith("res-")) {
                    Resources resources = view.getResources();
                    String typeOfField = m.getParameterTypes()[0].getSimpleName().toLowerCase();
                    if (value instanceof String) {
                        value = ParseUtil.resolveResource(view.getContext(), ((String) value));
                    }

                    switch (typeOfField) {
                        case "string":
                        case "charsequence":
                            value = resources.getString((Integer) value);
                            break;
                        case "int":
                            if (i.type.contains("color")) {
                                value = ContextCompat.getColor(view.getContext(), (int) value);
                            }
                            break;

                        case "drawable":
                            // A vector drawable is tried first with the application theme. When
                            // that returns null for a non-vector resource, the regular drawable is
                            // loaded with the view's theme.
                            Drawable d = VectorDrawableCompat.create(view.getResources(), (int) value,
                                    view.getContext().getApplicationContext().getTheme());
                            if (d == null) {
                                d = ResourcesCompat.getDrawable(resources, (int) value,
                                        view.getContext().getTheme());
                            }
                            value = d;
                            break;

                        default:
                            break;
                    }
                } else if ("cls".equals(i.type)) {
                    if (value instanceof String) {
                        // A class name is instantiated, so the setter receives a new object.
                        value = AccessUtil.newInstance((String) value);
                    }
                } else if (("boolean".equals(i.type))) {
                    if (value instanceof String) {
                        value = Boolean.parseBoolean((String) value);
                    }
                } else if (value instanceof String) {
                    // Numeric types parse the resolved text; a malformed number throws and only
                    // this entry is skipped.
                    value = parseNumber(i.type, (String) value);
                }

                // When no matching setter was found, the entry is skipped silently.
                if (m != null) {
                    m.invoke(view, value);
                }
            } catch (Throwable e) {
                // Catching Throwable keeps one bad property from stopping the rest of the loop.
                e.printStackTrace();
            }
        }
    }

    private void setValue(InitHolder h, String value, String type, int resourceId) {
        // Empty, "string" and variable values stay text, with variables resolved later in
        // initialize. Resource types keep the given id and ignore the text. For example,
        // add("maxLines", "3", "integer", 0) stores Integer 3.
        if (TextUtils.isEmpty(type) || "string".equals(type) || VariableUtil.isVariable(value)) {
            h.value = value;
        } else if ("boolean".equals(type)) {
            h.value = Boolean.parseBoolean(value);
        } else if (type.startsWith("res")) {
            h.value = resourceId;
        } else {
            h.value = parseNumber(type, value);
        }
    }

    /**
     * The text of an "integer", "float", "long" or "double" property as that number, for a literal
     * when it is added and for a variable once it is resolved; text of other types stays as it is.
     */
    private static Object parseNumber(String type, String text) {
        if ("integer".equals(type)) {
            return Integer.parseInt(text);
        } else if ("float".equals(type)) {
            return Float.parseFloat(text);
        } else if ("long".equals(type)) {
            return Long.parseLong(text);
        } else if ("double".equals(type)) {
            return Double.parseDouble(text);
        }
        return text;
    }

    public void add(String property, String value, String type, int id) {
        InitHolder h = new InitHolder();
        // "textSize" becomes "setTextSize"; an empty property name throws here.
        h.property = "set" + property.substring(0, 1).toUpperCase() + property.substring(1);
        h.type = type;
        setValue(h, value, type, id);
        initHolders.add(h);
    }

    /**
     * One recorded assignment: the setter name, the stored value and the declared type string.
     */
    private class InitHolder {
        String property;
        Object value;
        String type;
    }
}
