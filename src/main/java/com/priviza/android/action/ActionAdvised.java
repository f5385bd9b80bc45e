/*
 * Callback that receives the finished map of actions, keyed by string.
 */
package com.priviza.android.action;

import java.util.Map;

public interface ActionAdvised {

    public void onActionsEstablished(Map<String, Action> actions);

}
