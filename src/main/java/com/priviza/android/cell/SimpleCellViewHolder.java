/*
 * Binds one CellInfo to a list row. On each setData it moves the shared cursor to this row's
 * adapter position, then hands the view, the cursor and an optional default click action to the
 * cell.
 */
package com.priviza.android.cell;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.util.Pair;
import android.view.View;

import com.priviza.android.content.ListDelegate;
import com.priviza.android.form.FormSubmitter;
import com.priviza.android.model.CellInfo;

import java.util.List;

public class SimpleCellViewHolder extends CellAdapter.CellViewHolder<Object> {

    private final View rootView;
    private final CellInfo cell;
    private ListDelegate.ItemSelectedListener listener;

    public SimpleCellViewHolder(View rootView, Object cursor,
                                CellAdapter.IndexResolver resolver, CellInfo cell) {
        super(rootView, cursor, resolver);
        this.rootView = rootView;
        this.cell = cell;

        Context context = rootView.getContext();
        // The listener is kept only when the view's context implements ItemSelectedListener;
        // otherwise it stays null.
        if (context instanceof ListDelegate.ItemSelectedListener) {
            listener = (ListDelegate.ItemSelectedListener) context;
        }

    }

    @Override
    public void setData(CursorGetter cursorGetter, int errorState,
                        FormSubmitter submitter, List<Pair<Cursor, Integer>> listCursors) {
        // do not set action if action has already been set or if it is read only;
        PositionClickAction action = (cell.hasAction() || cell.isViewOnly()) ? null : new PositionClickAction();
        Cursor cursor = cursorGetter.getCursor();
        // The cursor must be positioned before bind so the cell reads this row's values rather
        // than the row another holder left it on.
        getResolver().moveIntoPosition(getAdapterPosition(), cursor, cell.getBehavior());
        cell.bind(rootView, cursor, action, submitter, listCursors);
    }
}
