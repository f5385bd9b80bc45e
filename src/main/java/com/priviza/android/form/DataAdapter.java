/*
 * Pairs a transport value of type T with a display string. Mirror just stores what setData
 * receives, and every accessor is synchronized on the instance, so one setData replaces both
 * fields before any get can see either.
 */
package com.priviza.android.form;

public interface DataAdapter<T>
{

    T getTransportString();

    String getDisplayString();

    void setData(T transportValue, String displayValue);

    final class Mirror<T> implements DataAdapter<T>
    {
        private T      internalTransport;
        private String internalDisplay;

        public Mirror()
        {
        }

        @Override
        public synchronized T getTransportString()
        {
            return internalTransport;
        }

        @Override
        public synchronized String getDisplayString()
        {
            return internalDisplay;
        }

        @Override
        public synchronized void setData(T transportValue, String displayValue)
        {
            this.internalTransport = transportValue;
            this.internalDisplay = displayValue;
        }
    }
}
