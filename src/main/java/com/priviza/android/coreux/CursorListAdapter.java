/*
 * List adapter that shows one text column of a Cursor per row. Each row is a TextView: either from
 * an inflated layout (the view found by text id, or the root if it is a TextView) or a plain
 * AppCompatTextView when no layout is given. getItem moves the shared cursor to the row, and
 * getView writes the chosen column's string into the text view.
 */
package com.priviza.android.coreux;

import android.database.Cursor;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class CursorListAdapter extends BaseAdapter
{

    /**
     * Shared by every row; getItem repositions this same instance and returns it.
     */
    private Cursor cursor;
    private int layoutResId;
    private int textId;
    private String columnName;

    public CursorListAdapter(Cursor cursor)
    {
        this.cursor = cursor;
    }

    public CursorListAdapter(Cursor cursor, @LayoutRes int layoutResId, @IdRes int textId)
    {
        this.cursor = cursor;
        this.layoutResId = layoutResId;
        this.textId = textId;

        // Without an explicit column, the first column is shown; its name is looked up once here.
        if (cursor.getColumnCount() > 0)
        {
            this.columnName = cursor.getColumnName(0);
        }
        else
        {
            // With no columns the name stays null, and getView then falls back to reading column
            // 0.
            Log.e("Circuitry", "A Cursor must have at least 1 columns to be used with CursorListAdapter");
        }
    }

    public CursorListAdapter(Cursor cursor, @LayoutRes int layoutResId)
    {
        // A text id of 0 makes getView use the inflated root itself as the TextView when it is
        // one.
        this(cursor, layoutResId, 0);
        this.cursor = cursor;
    }

    public CursorListAdapter(Cursor cursor, @LayoutRes int layoutResId, @IdRes int textId, String columnName)
    {
        this.cursor = cursor;
        this.layoutResId = layoutResId;
        this.textId = textId;
        this.columnName = columnName;
    }

    @Override
    public int getCount()
    {
        // A null cursor shows as an empty list.
        return (cursor == null) ? 0 : cursor.getCount();
    }

    @Override
    public Cursor getItem(int i)
    {
        // Callers receive the cursor itself, positioned at row i; the next getItem call moves it
        // again.
        cursor.moveToPosition(i);
        return cursor;
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        TextView textView;

        if (view == null)
        {
            // A layout id of 0, as left by the cursor-only constructor, means rows are bare
            // AppCompatTextViews.
            if (layoutResId > 0)
            {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
                if (textId > 0)
                {
                    textView = (TextView) view.findViewById(textId);
                }
                else if (view instanceof TextView)
                {
                    textView = (TextView) view;
                }
                else
                {
                    textView = null;
                }
            }
            else
            {
                AppCompatTextView appCompatTextView = new AppCompatTextView(viewGroup.getContext());
                textView = appCompatTextView;
                view = appCompatTextView;
            }
        }
        else if (textId > 0)
        {
            // A recycled view is searched again the same way it was set up, since the text view is
            // not cached on it.
            textView = (TextView) view.findViewById(textId);
        }
        else if (view instanceof TextView)
        {
            textView = (TextView) view;
        }
        else
        {
            textView = null;
        }

        final Cursor currentCursor = getItem(i);
        final String value;

        // An empty or null column name reads column 0; for example, the cursor-only constructor
        // leaves the name null.
        if (TextUtils.isEmpty(columnName))
        {
            value = currentCursor.getString(0);
        }
        else
        {
            final int index = currentCursor.getColumnIndex(columnName);

            // An unknown column name (index -1), or a row without a TextView, gives null text.
            if (index != -1 && textView != null)
            {
                value = currentCursor.getString(index);
            }
            else
            {
                value = null;
            }
        }

        if (textView != null)
        {
            textView.setText(value);
        }

        return view;
    }

}
