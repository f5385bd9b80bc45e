package com.priviza.android.model;

import com.priviza.android.action.ActionInfo;
import com.priviza.android.logging.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Object that contains additional information about a particular window.
 */
public class WindowInfo {

    // Map that contains the associated MenuInfos to this window by menu type.
    private final Map<String, MenuInfo> associatedMenuInfos = new HashMap<String, MenuInfo>();
    public String backPressActionId;

    public void addMenuInfo(MenuInfo menuInfo) {
        // One MenuInfo is kept per menu type. Adding another of the same type replaces it.
        this.associatedMenuInfos.put(menuInfo.getMenuType(), menuInfo);
    }

    /**
     * Resolves references to ActionInfo objects.
     *
     * @param resolvedActionMap Map of action ID to resolved ActionInfo object.
     */
    public void resolveActionInfos(Map<Object, ActionInfo> resolvedActionMap) {
        // Log a note when the back press id is not found.
        if (backPressActionId != null && resolvedActionMap.get(backPressActionId) == null) {
            Logger.getGlobal().log("WindowInfo Note: back-press action \"" + backPressActionId +
                    "\" not defined in scope.");
        }
    }

    public MenuInfo getMenuInfoByType(String type) {
        return this.associatedMenuInfos.get(type);
    }
}
