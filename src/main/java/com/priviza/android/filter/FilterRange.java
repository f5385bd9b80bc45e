/*
 * Contract for reading and setting a long minimum and maximum.
 */
package com.priviza.android.filter;

public interface FilterRange {

    long getMin();
    long getMax();
    void setMin(long min);
    void setMax(long max);

}
