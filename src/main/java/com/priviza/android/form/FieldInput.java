/*
 * Holds the state of one named form field, fed from several sources. These are text slots
 * registered per view with add and filled with insert, a single value with an optional change
 * listener, a list of value and display pairs, and a staged value. getValue prefers the list, then
 * the single value, then the joined slot text, while toString prefers the staged value over the
 * slots. Validation uses either one field-wide validator or validators tied to weakly referenced
 * targets per view id, and isValid picks between them.
 */
package com.priviza.android.form;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.priviza.android.form.validation.ValidationError;
import com.priviza.android.form.validation.Validator;
import com.priviza.android.form.validation.Validator2;
import com.priviza.android.script.AccessUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FieldInput
{
    private String                             name;
    private String                             separator;
    private List<String>                       inputs;
    /**
     * Maps a view id to its slot index in inputs.
     */
    private SparseIntArray                     map;
    private Map<WeakReference<Object>,Validator>   targetValidatorMap;
    /**
     * Maps a view id to the same WeakReference used as the key in targetValidatorMap;
     * WeakReference compares by identity, so this shared object is the only way to find or drop a
     * view's validator.
     */
    private Map<Integer,WeakReference<Object>> whoTargetMap;
    private boolean                            bound;
    private Validator validator;
    private boolean isStringValue = true; //defaults to a String value unless set otherwise
    /**
     * displayValues and values are parallel lists that addListValue and removeListValue keep
     * aligned by index.
     */
    private final List<String> displayValues = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private ValueChangeListener listener;
    private Object value;
    private Object stagedValue;
    private String displayValue;
    private int dataId;

    public FieldInput()
    {
        this.separator = " ";
        this.inputs = new ArrayList<>();
        this.map = new SparseIntArray();
        this.targetValidatorMap = new HashMap<>();
        this.whoTargetMap = new HashMap<>();
    }

    public void addListValue(String display, Object value) {
        // Duplicates are detected by value only, so a second pair with the same value is ignored
        // even when its display differs.
        if (!values.contains(value)) {
            displayValues.add(display);
            values.add(value);
        }
    }

    public void removeListValue(Object value) {
        int index = values.indexOf(value);
        if (index != -1) {
            displayValues.remove(index);
            values.remove(index);
        }
    }

    public void setSeparator(String separator)
    {
        this.separator = separator;
    }

    public interface ValueChangeListener<T>
    {
        void onValueChange(T value);
    }

    public void setValueListener(ValueChangeListener listener) {
        this.listener = listener;
        // A listener attached after a value already exists is told about that value at once.
        if ( this.value != null && this.listener != null ) {
            listener.onValueChange(this.value);
        }
    }

    public void insert(int viewId, String value)
    {
        // Precondition: viewId was registered with add. SparseIntArray.get returns 0 for an
        // unknown id, so such a call targets the first slot.
        int index = map.get(viewId);
        inputs.set(index, value);
    }

    public String get(int viewId)
    {
        return inputs.get(map.get(viewId));
    }

    public String getName()
    {
        return name;
    }

    public void setValue(Object value)
    {
        setValue(value, true);
    }

    public void setValue(Object value, boolean notify)
    {
        // Skips the update when the new value is the same object as the current one or equal to
        // it; clearing a non-null value to null counts as a change and notifies with null.
        if (  value != this.value && ( this.value == null || !this.value.equals(value) ) ) {
            this.value = value;
            if (notify) {
                if (this.listener != null) {
                    this.listener.onValueChange(value);
                }
            }
        }
    }

    @Override
    public String toString()
    {
        String string = "";
        if (stagedValue != null) {
            string = String.valueOf(stagedValue);
        }else{
            // Empty slots are skipped, so slots "John", "" and "Smith" with the default space
            // separator give "John Smith"; trim removes a trailing separator only when that
            // separator is whitespace.
            for (String input : inputs)
            {
                if (!TextUtils.isEmpty(input))
                {
                    string += input + separator;
                }
            }
        }
        return string.trim();
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void add(int viewId) {
        add(viewId, null, null);
    }

    public void add(int viewId, Validator validator, Object who)
    {
        // Each view id gets one slot, created empty on first registration and kept across later
        // calls.
        if (map.indexOfKey(viewId) < 0)
        {
            map.put(viewId, inputs.size());
            inputs.add("");
        }

        if (validator != null)
        {
            // A validator with no target becomes the field-wide one and replaces any earlier
            // field-wide validator.
            if (who == null)
            {
                this.validator = validator;
            }else{
                if (whoTargetMap.containsKey(viewId))
                {
                    // Drops the validator previously registered for this view.
                    targetValidatorMap.remove(whoTargetMap.get(viewId));
                }
                WeakReference<Object> reference = new WeakReference<>(who);
                targetValidatorMap.put(reference, validator);
                whoTargetMap.put(viewId, reference);
            }
        }
    }

    public void remove(int viewId)
    {
        if (whoTargetMap.containsKey(viewId))
        {
            // Only the target validator is dropped and the view's text slot stays; if no
            // field-wide validator is set, the removed one takes that role.
            Validator target = targetValidatorMap.remove(whoTargetMap.remove(viewId));
            if (validator == null)
            {
                validator = target;
            }
        }
    }

    public void setBound(boolean bound)
    {
        this.bound = bound;
    }

    public boolean isBound()
    {
        return bound;
    }

    public void setIsStringValue(boolean useString) {
        this.isStringValue = useString;
    }

    public Object getValue() {
        Object value = null;
        if (!values.isEmpty()) {

            // In string mode, list values are joined with the separator, so [1, 2] with a space
            // gives "1 2"; otherwise the live list itself is returned.
            if (isStringValue) {
                String stringValues = "";
                for (Object obj : values)
                {
                    stringValues += obj  + separator;
                }
                if (stringValues.endsWith(separator))
                {
                    stringValues = stringValues.substring(0, stringValues.length() - separator.length());
                }
                value = stringValues;
            }
            else {
                value = values;
            }

        } else {
            value = this.value;
            if (value == null) {
                // With no list and no single value, string mode falls back to toString (the staged
                // value or joined slot text), and non-string mode returns null.
                value = isStringValue ? this.toString() : null;
            }
        }
        return value;
    }

    String getValueAsString() {
        Object value = getValue();
        return value == null ? "" : String.valueOf(value);
    }

    public boolean isValid()
    {
        // Stays false when a ValidationError is thrown, so that error makes the field invalid.
        boolean valid = false;

        try
        {
            boolean result = true;
            // With no field-wide validator, every live target's validator must pass, and the first
            // failure stops the loop. A target that has been garbage collected marks the field
            // unbound instead of failing it, and a field with no validators at all is valid.
            if (validator == null)
            {
                for (WeakReference<Object> reference : targetValidatorMap.keySet())
                {
                    Object o = reference.get();
                    if (o != null)
                    {
                        Validator validator = targetValidatorMap.get(reference);
                        if (validator instanceof Validator2)
                        {
                            result = ((Validator2) validator).isValid(name, getValueAsString(), o);
                        }else if (validator != null){
                            result = validator.isValid(name, o);
                        }

                        if ( !result ) {
                            break;
                        }
                    }else{
                        setBound(false);
                    }
                }
            }else{
                Method method = AccessUtil.getMethodByName("isValid", validator.getClass());
                // Which overload runs depends on the value parameter of the validator's isValid.
                // Any other parameter type leaves the result valid.
                Class<?> parameterType = method.getParameterTypes()[1];
                // getClass() is the runtime class, so for a subclass instance the validator's
                // parameter must name that exact subclass.
                if (parameterType.equals(getClass()))
                {
                    result = validator.isValid(name, this);

                } else if (parameterType.equals(String.class))
                {
                    result = validator.isValid(name, getValueAsString());
                }
            }
            valid = result;
        } catch (ValidationError e)
        {
            e.printStackTrace();
        }

        return valid;
    }

    void clearValidators(){
        targetValidatorMap.clear();
    }

    public boolean hasValue()
    {
        // True when any source holds something: the single value, the list values, the staged
        // value or non-empty toString text.
        return ( this.value != null ) || !values.isEmpty() || ( stagedValue != null ) || !TextUtils.isEmpty(toString());
    }

    public boolean containsListValue(Object o) {
        return values.contains(o);
    }

    public void setDisplayValue(String text) {
        displayValue = text;
    }

    public String getDisplayValue()
    {
        // The joined list displays win, and the text set through setDisplayValue is used only when
        // the list yields nothing.
        String value = getListDisplayValue();
        if (TextUtils.isEmpty(value)) {
            value = displayValue;
        }
        return value;
    }

    private String getListDisplayValue() {
        String string = "";
        if (!displayValues.isEmpty()) {
             for (String display : displayValues) {
                 string += display + separator;
             }
            if (string.endsWith(separator))
            {
                string = string.substring(0, string.length() - separator.length());
            }
        }
        return string;
    }

    public void clearListValues()
    {
        values.clear();
        displayValues.clear();
    }

    public List<Object> getValues() {
        return values;
    }

    public void addTarget(Object who, Validator validator) {
        // The name's hash code serves as a view id, sharing the id space with real view ids and
        // creating an empty text slot on first use, so the name must be set first.
        add(name.hashCode(), validator, who);
    }

    public void removeTarget() {
        remove(name.hashCode());
    }

    public void stageValue(Object o)
    {
        this.stagedValue = o;
    }

    public Object getStagedValue()
    {
        return stagedValue;
    }

    public int getDataId()
    {
        return dataId;
    }

    public void setDataId(int dataId)
    {
        this.dataId = dataId;
    }
}
