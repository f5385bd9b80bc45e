/*
 * Creates FieldInputs and caches them by field name in the map passed to the constructor, writing
 * into that map directly. The ViewInfo path builds the class named by viewInfo.input through
 * reflection, falling back to FieldInput, and applies the default value from the cursors only when
 * the input is first created. The name-only path builds a plain FieldInput. Whichever path caches
 * a name first decides its input, so a field first obtained by name alone never gets a custom
 * class or a default value.
 */
package com.priviza.android.form;

import android.database.Cursor;

import com.priviza.android.model.ViewInfo;
import com.priviza.android.script.AccessUtil;
import com.priviza.android.util.StringUtil;

import java.util.Map;

final class FieldInputFactory
{
    private final Map<String, FieldInput> inputCache;

    public FieldInputFactory(Map<String, FieldInput> fieldInputMap)
    {
        inputCache = fieldInputMap;
    }

    public FieldInput obtain(String fieldName, ViewInfo viewInfo, Cursor...cursors)
    {
        FieldInput fieldInput = inputCache.get(fieldName);
        if (fieldInput == null)
        {
            fieldInput = createWithinBind(fieldName, viewInfo);
            fieldInput.setValue(viewInfo.getDefaultValue(cursors));
            inputCache.put(fieldName, fieldInput);
        }

        return fieldInput;
    }

    public FieldInput obtain(String fieldName)
    {
        FieldInput fieldInput = inputCache.get(fieldName);
        if (fieldInput == null)
        {
            fieldInput = createOutsideBind(fieldName);
            inputCache.put(fieldName, fieldInput);
        }

        return fieldInput;
    }

    private FieldInput createOutsideBind(String fieldName)
    {
        FieldInput fieldInput = new FieldInput();
        fieldInput.setName(fieldName);
        return fieldInput;
    }

    private FieldInput createWithinBind(String fieldName, ViewInfo viewInfo)
    {
        FieldInput input = null;
        if ( StringUtil.isUsable(viewInfo.input) ) {
            input = (FieldInput) AccessUtil.newInstance(viewInfo.input);
        }
        if ( input == null ) {
            input = new FieldInput();
        }
        input.setName(fieldName);
        return input;
    }

}
