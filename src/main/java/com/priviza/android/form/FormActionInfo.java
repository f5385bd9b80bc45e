package com.priviza.android.form;

import android.content.Context;

import com.priviza.android.action.Action;
import com.priviza.android.action.ActionInfo;

/**
 * Description of a page's form-submitter: an ActionInfo (FormSubmitter by default) that also
 * carries the request method and body format.
 */
public class FormActionInfo extends ActionInfo {

    private String method;
    private String format;

    public void setMethod(String method) {
        this.method = method;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Host, modifiers and uri are applied by the base class; the method and format are applied
     * here when the created action is a FormSubmitter.
     */
    @Override
    public Action createAction(Context context) {
        Action action = super.createAction(context);

        if (action instanceof FormSubmitter) {
            FormSubmitter submitter = (FormSubmitter) action;
            submitter.setRequestMethod(method);
            submitter.setFormat(format);
        }

        return action;
    }
}
