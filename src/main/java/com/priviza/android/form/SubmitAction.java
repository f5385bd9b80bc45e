/*
 * Submits the form for the event's view through the FormSubmitter handed over by
 * onFormActionAvailable, which must run before doAction or submitter is still null.
 */
package com.priviza.android.form;

import com.priviza.android.action.Event;
import com.priviza.android.action.SimpleActionWithAnalytics;

public class SubmitAction extends SimpleActionWithAnalytics implements FormActionAware {

    private FormSubmitter submitter;

    @Override
    protected void doAction(Event ev) {
        submitter.submit(ev.getView());
    }

    @Override
    public void onFormActionAvailable(FormSubmitter formSubmitter) {
        submitter = formSubmitter;
    }

}
