package com.priviza.android.cell;

import android.database.Cursor;

import com.priviza.android.action.Event;
import com.priviza.android.action.SimpleActionWithAnalytics;
import com.priviza.android.net.ExpandableCursor;
import com.priviza.android.util.CursorUtil;

public class ToggleExpandAction extends SimpleActionWithAnalytics {

    private Object id;

    /**
     * Caches the row id; doAction uses the last cached value, which stays null if no data arrived.
     */
    @Override
    protected void onDataAvailable(Cursor... cursors) {
        // parse id value
        id = CursorUtil.getValue("id", cursors);
    }

    @Override
    public void doAction(Event event) {
        // The event's adapter must be a CellAdapter, or the cast throws ClassCastException.
        ExpandableCursor.UpdateInfo updateInfo =
                ((CellAdapter) event.getAdapter()).toggle(id);
        onToggle(event, updateInfo);
    }

    /**
     * Override to do extra processing here.
     *
     * @param event The event containing element specific data.
     * @param info  Any changes that resulted from the toggle.
     */
    protected void onToggle(Event event, ExpandableCursor.UpdateInfo info) {
        // empty
    }

}
