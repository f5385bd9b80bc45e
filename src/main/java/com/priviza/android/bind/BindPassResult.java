/*
 * Maps each action id seen during a bind pass to the Action bound for it, for later lookup by id.
 */
package com.priviza.android.bind;

import com.priviza.android.action.Action;
import com.priviza.android.model.ViewInfo;

import java.util.HashMap;
import java.util.Map;

public class BindPassResult {
    final Map<String, Action> actions = new HashMap<>();

    public Action findActionById(String id) {
        return actions.get(id);
    }

    void recordAction(ViewInfo viewInfo, Action binder) {
        // A later view with the same action id replaces the earlier entry.
        actions.put(viewInfo.action, binder);
    }
}
