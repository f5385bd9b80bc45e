/*
 * Handles a cell click by passing the event's cursor to the activity when that activity implements
 * ListDelegate.ItemSelectedListener, and skips the call when the cursor holds no rows.
 */
package com.priviza.android.cell;

import android.app.Activity;
import android.database.Cursor;

import com.priviza.android.action.Action;
import com.priviza.android.action.Event;
import com.priviza.android.content.ListDelegate;

public class PositionClickAction implements Action {

    @Override
    public void onAction(Event event) {
        ListDelegate.ItemSelectedListener listener = getItemSelectedListener(event);
        Cursor cursor = event.getCursor();
        if (listener != null && cursor.getCount() != 0) {
            listener.onItemSelected(cursor);
        }
        // The event is consumed whether or not a listener was notified.
        event.consume();
    }

    protected ListDelegate.ItemSelectedListener getItemSelectedListener(Event event) {
        Activity activity = event.getActivity();
        return activity instanceof ListDelegate.ItemSelectedListener
                ? (ListDelegate.ItemSelectedListener) activity : null;
    }
}
