/*
 * Holds a string transport value and a separate display string for a form field; the constructors
 * that take a single value use it as the display as well.
 */
package com.priviza.android.form;

import com.priviza.android.form.validation.Validator;

public class StringAdapter implements DataAdapter<String> {

    private String value, display;
    private final Validator validator;

    public StringAdapter(String value, Validator validator) {
        this.value = value;
        this.display = value;
        this.validator = validator;
    }

    public StringAdapter(String value) {
        this.value = value;
        this.display = value;
        this.validator = null;
    }

    public StringAdapter(String value, String display) {
        this.value = value;
        this.display = display;
        this.validator = null;
    }

    @Override
    public String getDisplayString() {
        return display;
    }

    @Override
    public String getTransportString() {
        return value;
    }

    @Override
    public void setData(String input, String display) {
        value = input;
        this.display = display;
    }

    /**
     * Changes only the transport value; the display keeps its previous text, so the two can differ
     * after this call.
     */
    public void setData(String input){
        value = input;
    }
}
