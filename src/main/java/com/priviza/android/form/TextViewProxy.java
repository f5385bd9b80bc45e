/*
 * Abstraction over a text field that reads its text and shows an error.
 */
package com.priviza.android.form;

public interface TextViewProxy {

    String getText();

    void setError(String error);
}
