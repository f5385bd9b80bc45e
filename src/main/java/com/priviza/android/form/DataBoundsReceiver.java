/*
 * Receives changes to a lower or upper long bound, with the new value and the original one.
 */
package com.priviza.android.form;

public interface DataBoundsReceiver
{

    void onLowerBoundsChange(long newBoundValue, long originalBoundOrFilterValue);

    void onUpperBoundsChange(long newBoundValue, long originalBoundOrFilterValue);

}
