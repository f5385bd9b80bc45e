/*
 * Contract for building an Action from a spec string and an optional extra object.
 */
package com.priviza.android.action;

public interface AbstractActionFactory {

    public Action create(String spec, Object with);

}
