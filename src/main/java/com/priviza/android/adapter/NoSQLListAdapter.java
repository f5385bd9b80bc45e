/*
 * Binds rows of a swapped-in Cursor to a row layout. For each position, getView moves the cursor
 * there and copies the column named columnNames[i] as text into the TextView with id viewIds[i].
 * The two arrays are paired by index, and ids that are not TextViews are skipped. With no cursor
 * the list is empty.
 */
package com.priviza.android.adapter;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

public class NoSQLListAdapter extends BaseAdapter implements Filterable {

    private int layoutId;
    private final int[] viewIds;
    private final String[] columnNames;

    private Cursor cursor;

    public NoSQLListAdapter(int layoutId, String[] columnNames, int[] viewIds) {
        this.layoutId = layoutId;
        this.viewIds = viewIds;
        this.columnNames = columnNames;
    }

    @Override
    public Cursor getItem(int position) {
        // Moves the single shared cursor and returns that same object, so a later getItem or
        // getView call moves what an earlier caller holds.
        cursor.moveToPosition(position);
        return cursor;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /** convert the cursor to a View for each row. */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        /** the view to return we always have to assign a view. so until we
         * do not get one for reuse, create one from the layout
         * we supplied. */
        if (view == null) {
            // The inflated view is not attached to the parent here; the list attaches it itself.
            view = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
        }
        if(cursor!=null) {
            cursor.moveToPosition(position);
            for (int i = 0; i < this.viewIds.length; i++) {
                View fieldView = view.findViewById(this.viewIds[i]);
                if (fieldView instanceof TextView) {
                    final TextView textView = (TextView) fieldView;
                    textView.setText(cursor.getString(cursor.getColumnIndex(this.columnNames[i])));
                }
            }
        }
        return (view);
    }


    /**
     * Replaces the cursor and refreshes the list.
     * @param cursor
     */
    public void swapCursor(Cursor cursor){
        // The previous cursor is not closed here, so whoever supplied it still has to close it.
        this.cursor = cursor;
        this.notifyDataSetChanged();
    }


    @Override
    public Filter getFilter() {
        // Filtering returns empty results and publishes nothing, so typed filter text leaves the
        // list unchanged.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            }
        };
    }
}
