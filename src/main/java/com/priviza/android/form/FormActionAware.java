package com.priviza.android.form;

/**
 * Interested classes in having a reference to the Form's submitter object should implement this method.
 * They can respond to changes in the form here.
 */
public interface FormActionAware {

    /**
     * Called by the form when it has set up its form action.
     *
     * @param formSubmitter
     */
    public void onFormActionAvailable(FormSubmitter formSubmitter);

}
