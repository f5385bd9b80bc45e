/*
 * Wraps a map of actions and forwards each event to whichever one is currently selected by key.
 * setSelectedAction picks the target and onAction runs it. The ignore flag can skip a run when the
 * same action was chosen as the last time. The group's analytics id follows the selected action
 * when that action has one.
 */
package com.priviza.android.action;

import java.util.Collection;
import java.util.Map;

public class ActionGroup implements ActionWithAnalytics {

    private Map<Object, Action> actions;

    private Action selectedAction;
    private Action previousAction;

    private String analyticsId;

    private boolean ignoreIfNotNewAction;
    private boolean switchOnMethod;

    @Override
    public void setAnalyticsId(String id) {
        analyticsId = id;
    }

    /**
     * Prefers the selected action's id, even a null one, over the group's own id. The group's id
     * is used only when the selection has no analytics support.
     */
    @Override
    public String getAnalyticsId() {
        String id = analyticsId;

        if (selectedAction instanceof ActionWithAnalytics) {
            id = ((ActionWithAnalytics) selectedAction).getAnalyticsId();
        }

        return id;
    }

    /**
     * With the ignore flag on, selecting A and firing twice runs A once; selecting B then runs B.
     * previousAction is updated even when the run is skipped. A selection must exist, since
     * selectedAction is dereferenced without a null check.
     */
    @Override
    public void onAction(Event event) {

        if (!ignoreIfNotNewAction || (previousAction != selectedAction)) {
            selectedAction.onAction(event);
        }
        previousAction = selectedAction;

    }

    public void setActions(Map<Object, Action> actions) {
        this.actions = actions;
    }

    public Collection<Action> getActions() {
        return actions.values();
    }

    /**
     * An unknown key selects null.
     */
    public void setSelectedAction(Object key) {
        selectedAction = actions.get(key);
    }

    public void setSwitchOnMethod(boolean switchOnMethod) {
        this.switchOnMethod = switchOnMethod;
    }

    public boolean isSwitchOnMethod() {
        return switchOnMethod;
    }

    public void setIgnoreIfNotNew(boolean ignore) {
        ignoreIfNotNewAction = ignore;
    }

}
