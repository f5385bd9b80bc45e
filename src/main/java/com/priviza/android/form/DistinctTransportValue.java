/*
 * Sets a value from a display string alone, or from separate transport and display strings.
 */
package com.priviza.android.form;

public interface DistinctTransportValue
{

    void setValue(String displayValue);

    void setValue(String transportValue, String displayValue);

}
