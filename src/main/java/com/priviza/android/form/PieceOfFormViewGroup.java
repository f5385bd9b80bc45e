package com.priviza.android.form;

/**
 * Convenience interface for collecting {@link FieldInput} data for wrapping in {@link FormInputField}.
 *
 * @see #getDataAdapter()
 * @see #setFieldInput(FieldInput)
 * @see #setOnDataChangedListener(OnFormDataChangedListener)
 */
public interface PieceOfFormViewGroup {

    /**
     * Get the data from the object.
     *
     * @return Data packaged for {@link FieldInput} wrapping / packaging
     */
    public DataAdapter getDataAdapter();

    /**
     * Called when the backing data object is set.
     * The {@link DataAdapter}'s data should be set as something useful within the object.
     *
     * @param fieldInput Field whose data was added by the script
     */
    public void setFieldInput(FieldInput fieldInput);

    /**
     * Add a listener for the data being updated.
     * The data {@link DataAdapter} should be set in this object as something more useful
     * and then call the callback for the next step in the script's process.
     *
     * @param listener {@link FormSubmitter} or any listener that will react to data
     *                 changes within a given object.
     */
    public void setOnDataChangedListener(OnFormDataChangedListener listener);

}
