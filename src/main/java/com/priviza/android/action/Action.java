/*
 * Contract for anything that reacts when an Event is fired at it.
 */
package com.priviza.android.action;

public interface Action {

    public void onAction(Event event);

}
