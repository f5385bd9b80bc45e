/*
 * Adapts a TextView to TextViewProxy, reading its text and showing errors on an enclosing
 * TextInputLayout when one was found, otherwise on the TextView itself.
 */
package com.priviza.android.form;

import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import com.priviza.android.view.ViewUtil;

public class FrameworksTextViewProxy implements TextViewProxy {

    private final TextView textView;
    /**
     * Looked up once at construction; when null, setError falls back to the TextView.
     */
    private final TextInputLayout textWrapper;

    public FrameworksTextViewProxy(TextView textView) {
        this.textView = textView;
        textWrapper = ViewUtil.getFirstAncestorOfType(textView, TextInputLayout.class);
    }

    @Override
    public String getText() {
        return textView.getText().toString();
    }

    @Override
    public void setError(String error) {
        if (textWrapper != null) {
            textWrapper.setError(error);
        } else {
            textView.setError(error);
        }
    }
}
