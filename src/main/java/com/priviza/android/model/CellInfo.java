/*
 * Describes one kind of list cell: which layout and span it uses, which rows it accepts, and what
 * action a tap runs. bind applies the cell's Layout to a view and a cursor row. It sets the
 * content description, binds data with the cell's arguments, and wires a click action built from
 * the row. Per-call state, such as extra cursors and the form submitter, is placed on the Layout
 * only for the bind and removed afterwards, because copies of this cell share one Layout object.
 */
package com.priviza.android.model;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;

import com.priviza.android.action.Action;
import com.priviza.android.action.ActionInfo;
import com.priviza.android.action.PublishedFieldAware;
import com.priviza.android.bind.ActionOnClickListener;
import com.priviza.android.bind.FindViewById;
import com.priviza.android.bind.Layout;
import com.priviza.android.form.FormSubmitter;
import com.priviza.android.script.Behavior;
import com.priviza.android.script.Evaluator;
import com.priviza.android.script.VariableUtil;
import com.priviza.android.util.StringUtil;

import java.util.List;
import java.util.Map;

public class CellInfo
{
    private int resId;
    private String id;
    private Evaluator accept;
    private String layoutName;
    private String action;
    private Behavior behavior;
    private Bundle arguments;
    private Layout layout;
    private boolean hasContentDescription;
    private CharSequence contentDescription;
    private int span;
    private String holder;
    private boolean dataAware;
    private boolean viewOnly;
    private String eventId;

    public CellInfo()
    {
    }

    /**
     * Copies by reference, so the copy shares layout, accept and behavior. arguments and dataAware
     * are not copied and start as null and false.
     */
    public CellInfo(CellInfo source)
    {
        resId = source.resId;
        id = source.id;
        accept = source.accept;
        layoutName = source.layoutName;
        action = source.action;
        behavior = source.behavior;
        hasContentDescription = source.hasContentDescription;
        contentDescription = source.contentDescription;
        layout = source.layout;
        span = source.span;
        holder = source.holder;
        viewOnly = source.viewOnly;
        eventId = source.eventId;
    }

    public int getSpan()
    {
        return span;
    }

    /**
     * setSpan and setSpanSize write the same field.
     */
    public void setSpan( int span )
    {
        this.span = span;
    }

    public String getId()
    {
        return id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public int getResId()
    {
        return resId;
    }

    public void setResId( int resId )
    {
        this.resId = resId;
    }

    public Evaluator getAccept()
    {
        return accept;
    }

    public void setAccept( Evaluator accept )
    {
        this.accept = accept;
    }

    public String getLayoutName()
    {
        return layoutName;
    }

    public void setLayoutName( String layoutName )
    {
        this.layoutName = layoutName;
    }

    public String getAction()
    {
        return action;
    }

    public void setAction( String action )
    {
        this.action = action;
    }

    public Behavior getBehavior()
    {
        return behavior;
    }

    public void setBehavior( Behavior behavior )
    {
        this.behavior = behavior;
    }


    public Bundle getArguments()
    {
        return arguments;
    }

    public void setArguments( Bundle arguments )
    {
        this.arguments = arguments;
    }

    public Layout getLayout()
    {
        return layout;
    }

    public void setLayout( Layout layout )
    {
        this.layout = layout;
    }

    public void setHasContentDescription( boolean hasContentDescription )
    {
        this.hasContentDescription = hasContentDescription;
    }

    public void setContentDescription( CharSequence contentDescription )
    {
        this.contentDescription = contentDescription;
    }

    public void bind( View view, Cursor cursor )
    {
        // Passes no modifiers action, form submitter or extra cursors, so only a click action
        // built from the action string can be wired.
        bind(view, cursor, null, null, null);
    }

    public void bind( View view, Cursor cursor, Action modifiersAction, FormSubmitter formSubmitter, List<Pair<Cursor, Integer>> additionalCursors )
    {
        layout.setAdditionalCursors(additionalCursors);
        if ( hasContentDescription )
        {
            // Set before data binding, with variables filled from the current row.
            view.setContentDescription(getContentDescription( cursor ));
        }

        // The submitter is set only for this bind and reset to null after it, so an earlier cell's
        // submitter can't carry into the next bind.
        if ( formSubmitter != null )
        {
            layout.setFormSubmitter( formSubmitter );
        }
        // Data is bound before the action is wired, and extra cursors are cleared only after both.
        layout.bindWithArguments(view, cursor, arguments);
        bindAction(view, cursor, modifiersAction);
        layout.clearAdditionalCursors();

        if ( formSubmitter != null )
        {
            layout.setFormSubmitter( null );
        }
    }

    protected final String getContentDescription( Cursor cursor )
    {
        String processed = null;
        if ( contentDescription != null )
        {
            String description = contentDescription.toString();

            // Any variable part in the text is replaced with row values. Text without one is
            // returned unchanged, and null means no description is set.
            if ( VariableUtil.hasVariablePart( description ) )
            {
                description = VariableUtil.replaceInStringV2( description, cursor );
            }
            processed = description;
        }

        return processed;
    }

    private void bindAction( View view, Cursor cursor, Action action )
    {
        if ( hasAction() )
        {
            try
            {
                // The action string is resolved against the row only if isVariable accepts it;
                // otherwise it is used as is.
                String actionId = replaceVariables( this.action, cursor );
                // The event id is chosen from eventId and id by StringUtil.firstNonEmpty, then
                // resolved the same way.
                String eventId = replaceVariables( StringUtil.firstNonEmpty( this.eventId, id ), cursor );
                // The created action replaces any modifiers action passed in.
                action = layout.createAction( actionId, view.getContext(), cursor, eventId, this );
                // A failure while wiring the created action keeps the action itself
                try
                {
                    if ( arguments != null )
                    {
                        // Published fields reach the action only when the arguments hold a
                        // "published_fields" bundle and the action is PublishedFieldAware.
                        Bundle publishedFields = arguments.getBundle( "published_fields" );
                        if ( publishedFields != null && action instanceof PublishedFieldAware )
                        {
                            ( (PublishedFieldAware) action ).onPublishedFieldsAvailable( publishedFields );
                        }
                    }
                    Layout.bindFieldsIfNecessary(action, new FindViewById( view ));
                    view.setOnClickListener( new ActionOnClickListener( action, arguments, layout, cursor ) );
                }
                catch ( Throwable e )
                {
                    e.printStackTrace();
                }
            }
            catch ( Throwable e )
            {
                // If creating the action fails, no click listener is set and the on-bind listener
                // gets null, even when a modifiers action was passed.
                e.printStackTrace();
                action = null;
            }
        }
        else if ( action != null )
        {
            // With no action string, a passed-in modifiers action becomes the click action.
            view.setOnClickListener( new ActionOnClickListener( action, arguments, layout, cursor ) );
        }

        // Runs in every case, with whatever action resulted, or with null.
        layout.invokeOnBindListener( view, action, cursor );
    }

    private static String replaceVariables( String string, Cursor cursor )
    {
        // Uses isVariable on the whole string, whereas the content description uses
        // hasVariablePart.
        if ( VariableUtil.isVariable( string ) )
        {
            string = VariableUtil.replaceInStringV2( string, cursor );
        }
        return string;
    }

    public boolean hasAction()
    {
        // Null and empty action strings both count as no action.
        return !TextUtils.isEmpty( action );
    }

    public boolean hasBehavior()
    {
        return behavior != null;
    }

    public boolean behaviorMatches( int behaviorToCheck )
    {
        // Requires a behavior: a null behavior throws here, so call hasBehavior first.
        return behavior.matchesBehavior( behaviorToCheck );
    }

    public boolean accepts( Cursor cursor )
    {
        // With no evaluator, every row is accepted. Otherwise the evaluator's result is unboxed to
        // boolean, so it must be a non-null Boolean.
        return accept == null || (boolean) accept.evaluateWithParameters( cursor );
    }

    void setLayoutIfNull( Layout l, Page page, FormSubmitter formSubmitter, Map<Object, ActionInfo> actions )
    {
        // A cell with no layout simply adopts l, without setPage or finishInflating. A cell that
        // has a layout ignores l and prepares its own with the page, any submitter and any
        // actions.
        if ( layout == null )
        {
            this.layout = l;
        }
        else
        {
            layout.setPage(page);
            if ( formSubmitter != null )
            {
                layout.setFormSubmitter(formSubmitter);
            }
            if ( actions != null )
            {
                layout.setActions(actions);
            }
            layout.finishInflating(page);
        }
    }

    public String getHolder()
    {
        return holder;
    }

    public void setHolder( String holder )
    {
        this.holder = holder;
    }

    public void setSpanSize( int span )
    {
        this.span = span;
    }

    public boolean isViewOnly()
    {
        return viewOnly;
    }

    public void setViewOnly( boolean viewOnly )
    {
        this.viewOnly = viewOnly;
    }

    public void setEventId(String eventId)
    {
        this.eventId = eventId;
    }

    public String getEventId()
    {
        return eventId;
    }
}
