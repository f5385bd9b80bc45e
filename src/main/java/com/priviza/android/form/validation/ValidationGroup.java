/*
 * Base for checks that span several fields. A group is identified by its name and holds lists of
 * member field names and view ids, which the membership tests search.
 */
package com.priviza.android.form.validation;

import android.util.SparseArray;
import android.view.View;

import com.priviza.android.form.FieldInput;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ValidationGroup
{
    private String name;
    private List<String> fieldNames = new ArrayList<>();
    private List<Integer> views = new ArrayList<>();

    public boolean isViewInGroup(View view) {
        // The view's int id is boxed to Integer, so contains compares by value.
        return views.contains(view.getId());
    }

    public boolean isFieldInGroup(FieldInput fieldInput) {
        return fieldNames.contains(fieldInput.getName());
    }

    public abstract boolean isGroupValid( SparseArray< View > views, Map<String,FieldInput> fields) throws ValidationError;

    /**
     * The id is the name's hash, so groups with the same name share an id.
     */
    public int getId() {
        return name.hashCode();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
