/*
 * Turns click, checked-change and rating-change callbacks into Action.onAction calls, packing the
 * fragment, layout, view, cursor and arguments into an Event. The owning fragment is held only
 * through a weak reference. When a cursor is given, its current row is recorded at construction so
 * a later callback can move the shared cursor back to that row before reading it. Clicks and user
 * ratings go through createEvent, which finds the fragment and merges the row's published fields
 * into the arguments. Checked changes skip that and send a bare event.
 */
package com.priviza.android.bind;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RatingBar;

import com.priviza.android.action.Action;
import com.priviza.android.action.Event;
import com.priviza.android.action.EventImpl;
import com.priviza.android.action.PublishedFieldAware;
import com.priviza.android.logging.Logger;
import com.priviza.android.util.ContextUtil;
import com.priviza.android.util.PublishFieldUtil;

import java.lang.ref.WeakReference;

public class ActionOnClickListener implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RatingBar.OnRatingBarChangeListener {
    Action action;
    private int position;
    private Cursor cursor;
    /**
     * Weak so the listener does not keep the fragment alive; a non-Fragment owner gets an empty
     * reference, so fragment.get() simply returns null.
     */
    private WeakReference<Fragment> fragment;
    private Bundle arguments;
    private Layout layout;

    protected ActionOnClickListener(Action action, Object object, Layout l) {
        this.action = action;
        if (object instanceof Fragment) {
            fragment = new WeakReference<Fragment>((Fragment) object);
        } else {
            fragment = new WeakReference<>(null);
        }
        layout = l;
    }

    protected ActionOnClickListener(Action action, Object object, Bundle arguments, Layout l) {
        this.action = action;
        this.arguments = arguments;
        if (object instanceof Fragment) {
            fragment = new WeakReference<Fragment>((Fragment) object);
        } else {
            fragment = new WeakReference<>(null);
        }
        layout = l;
    }

    public ActionOnClickListener(Action action, Object object, Bundle arguments, Layout l, Cursor cursor) {
        this.action = action;
        this.arguments = arguments;
        if (object instanceof Fragment) {
            fragment = new WeakReference<Fragment>((Fragment) object);
        } else {
            fragment = new WeakReference<>(null);
        }
        layout = l;
        this.cursor = cursor;
        // The cursor may be moved by others after this point, so the row seen now is stored for
        // createEvent to return to.
        if (this.cursor != null) {
            position = this.cursor.getPosition();
        }
    }

    public ActionOnClickListener(Action action, Bundle arguments, Layout l, Cursor cursor) {
        this.action = action;
        this.arguments = arguments;
        this.cursor = cursor;
        if (this.cursor != null) {
            position = this.cursor.getPosition();
        }
        layout = l;
        fragment = new WeakReference<Fragment>(null);
    }

    public void setPublishedFields(Bundle fields) {
        // Only actions implementing PublishedFieldAware receive the fields; for any other action
        // they are dropped.
        if (action instanceof PublishedFieldAware) {
            ((PublishedFieldAware) action).onPublishedFieldsAvailable(fields);
        }
    }

    private Event createEvent(View view) {
        Fragment f = fragment.get();

        // With no live fragment, the fragment is looked up by the tag stored under "fragment". Any
        // failure, such as a context that is not a FragmentActivity, is logged and f stays null.
        if (f == null && arguments != null) {
            try {
                FragmentManager fm =
                        ((FragmentActivity) ContextUtil.getActivity(view.getContext())).getSupportFragmentManager();
                f = fm.findFragmentByTag(arguments.getString("fragment"));
            } catch (Throwable e) {
                Logger.getGlobal().log("Cannot find fragment.", e);
            }
        }

        if (cursor != null) {
            // Restores the row captured at construction before extracting fields, so the event
            // reflects the bound item rather than wherever the cursor now points.
            cursor.moveToPosition(position);
            if (layout != null) {
                Bundle fields = PublishFieldUtil.extractFields(layout, cursor);
                // The extracted fields are merged into the existing "published_fields" bundle,
                // overwriting equal keys, or stored as a new one. This mutates the shared
                // arguments bundle. With null arguments the fields are discarded.
                if (arguments != null) {
                    Bundle publishedFields = arguments.getBundle("published_fields");
                    if (publishedFields != null) {
                        publishedFields.putAll(fields);
                    } else {
                        arguments.putBundle("published_fields", fields);
                    }
                }
            }
        }

        return new EventImpl(f, layout, view, cursor, arguments);
    }

    @Override
    public void onClick(View v) {
        Action a = getAction();
        // A null action makes the click a no-op.
        if (a != null) {
            a.onAction(createEvent(v));
        }
    }

    public Action getAction() {
        return action;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Fragment f = fragment.get();
        // Checked changes carry no layout, cursor or arguments. Unlike onClick there is no null
        // check on the action.
        Event event = new EventImpl(f, null, buttonView, null);
        action.onAction(event);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Only user-initiated changes fire; programmatic rating updates are ignored.
        if (fromUser) {
            getAction().onAction(createEvent(ratingBar));
        }
    }

}
