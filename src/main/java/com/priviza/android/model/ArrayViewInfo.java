/*
 * Renders one inflated item layout per cursor row straight into a ViewGroup, binding each item
 * through one shared Layout. finishInflating gives that layout's actions the page's host and
 * modifiers before the layout finishes.
 */
package com.priviza.android.model;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.action.ActionInfo;
import com.priviza.android.bind.Layout;
import com.priviza.android.util.Alias;

import java.util.List;
import java.util.Map;

public class ArrayViewInfo extends ViewInfo
{
    int layoutId;
    Layout layout = new Layout();
    private List<Alias> publishedFields;

    public void setLayoutId( int layoutId )
    {
        this.layoutId = layoutId;
    }

    public void setViews( List<ViewInfo> viewInfos )
    {
        layout.setViewInfos(viewInfos);
    }

    public void setup( ViewGroup viewGroup, Cursor cursor, Bundle arguments, Cursor additionalCursor, List<ViewInfo> ancestors)
    {
        layout.setAncestralViewInfos(ancestors);
        // Old items are dropped first, so each setup call rebuilds the list from the cursor.
        viewGroup.removeAllViews();
        if ( cursor != null )
        {
            LayoutInflater inflater = LayoutInflater.from( viewGroup.getContext() );
            // Whenever cursor is non-null, additionalCursor must be non-null too; its current
            // position is what gets registered.
            layout.addAdditionalCursor(additionalCursor, additionalCursor.getPosition());
            // moveToNext starts from the cursor's current position, so rows at or before it are
            // skipped.
            while ( cursor.moveToNext() )
            {
                View itemView = inflater.inflate( layoutId, viewGroup, false );
                viewGroup.addView( itemView );
                layout.bind(itemView, cursor, null, arguments);
            }
            // Cleared so the shared layout carries no extra cursor into a later bind.
            layout.clearAdditionalCursors();
        }
    }

    @Override
    public void finishInflating( Page page )
    {
        for ( ActionInfo actionInfo: layout.getActionMap().values() )
        {
            actionInfo.setHost(page.getHost(), page.getModifiers());
        }
        layout.finishInflating( page );
    }

    public void setActions( Map<Object,ActionInfo> actions )
    {
        layout.setActions(actions);
    }

    public void setPublishedFields( List<Alias> publishedFields )
    {
        this.publishedFields = publishedFields;
    }

    public List<Alias> getPublishedFields()
    {
        return publishedFields;
    }
}
