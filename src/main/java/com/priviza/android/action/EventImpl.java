/*
 * Holds the state an action event came from and derives the rest on demand. Fragment and view are
 * held weakly, so their getters return null once they are collected. The activity comes from an
 * explicit value, then the fragment, then the view's context. getContext, field lookups, published
 * fields and navigation all build on that chain. The cursor row at construction time is remembered
 * and restored by getCursor.
 */
package com.priviza.android.action;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.bind.Layout;
import com.priviza.android.state.State;
import com.priviza.android.state.StateProvider;
import com.priviza.android.util.ContextUtil;
import com.priviza.android.util.CursorUtil;
import com.priviza.android.util.PublishFieldUtil;
import com.priviza.android.view.ViewUtil;

import java.lang.ref.WeakReference;

/**
 * Default {@link Event} implementation.
 */
public class EventImpl implements Event {

    /**
     * Weak references keep the event from holding the fragment or view alive. Constructors that
     * take neither leave these references null.
     */
    private final WeakReference<Fragment> fragment;
    private final WeakReference<View> view;
    /**
     * Constructors without a cursor use an empty cursor; only the four- and five-argument
     * constructors can store null.
     */
    private final Cursor cursor;
    private final Activity activity;
    /**
     * The row the cursor was on at construction; it stays 0 when no cursor was given.
     */
    private int position;
    private final MenuItem menuItem;
    private final Bundle bundle;
    private Bundle publishedFields;
    /**
     * Set only by the Context constructor; otherwise getContext falls back to getActivity.
     */
    private Context context;
    private State state;
    private final Layout layout;
    private OnConsumedListener onConsumedListener;

    @Override
    public void setOnConsumedListener(OnConsumedListener onConsumedListener) {
        this.onConsumedListener = onConsumedListener;
    }

    @Override
    public void rebindView() {
        // Requires a layout, which only the constructors that take a Layout provide.
        layout.rebind(getView(), getCursor(), this.bundle, null);
    }

    /**
     * Notifies the registered {@link OnConsumedListener}, if any.
     */
    @Override
    public void consume() {
        if (onConsumedListener != null) {
            onConsumedListener.onConsumed();
        }
    }

    public EventImpl(Activity activity, Fragment fragment, Bundle bundle) {
        this.activity = activity;
        menuItem = null;
        this.fragment = new WeakReference<>(fragment);
        view = null;
        layout = null;
        cursor = CursorUtil.emptyCursor();
        this.bundle = bundle;
    }

    public EventImpl(final Activity activity, MenuItem menuItem) {
        this.activity = activity;
        this.menuItem = menuItem;
        fragment = null;
        view = null;
        layout = null;
        cursor = CursorUtil.emptyCursor();
        bundle = null;
    }

    public EventImpl(Activity activity, MenuItem menuItem, final View view) {
        this.activity = activity;
        this.menuItem = menuItem;
        fragment = null;
        this.view = new WeakReference<>(view);
        layout = null;
        cursor = CursorUtil.emptyCursor();
        bundle = null;
    }

    public EventImpl(final View view) {
        fragment = null;
        this.view = new WeakReference<>(view);
        layout = null;
        cursor = CursorUtil.emptyCursor();
        bundle = null;
        activity = null;
        menuItem = null;
    }

    public EventImpl(Layout layout, final View view) {
        fragment = null;
        this.view = new WeakReference<>(view);
        this.layout = layout;
        cursor = CursorUtil.emptyCursor();
        bundle = null;
        activity = null;
        menuItem = null;
    }

    public EventImpl(Context context) {
        this.context = context;
        this.fragment = null;
        this.view = null;
        layout = null;
        this.cursor = CursorUtil.emptyCursor();
        this.bundle = null;
        activity = null;
        menuItem = null;
    }

    public EventImpl(Fragment fragment, Layout layout, View view, Cursor cursor) {
        this.fragment = new WeakReference<>(fragment);
        this.view = new WeakReference<>(view);
        this.layout = layout;
        this.cursor = cursor;
        bundle = null;
        activity = null;
        menuItem = null;
        if (cursor != null) {
            position = cursor.getPosition();
        }
    }

    public EventImpl(Fragment fragment, Layout layout, View view, Cursor cursor, Bundle bundle) {
        this.fragment = new WeakReference<>(fragment);
        this.view = new WeakReference<>(view);
        this.layout = layout;
        this.cursor = cursor;
        this.bundle = bundle;
        activity = null;
        menuItem = null;

        if (bundle != null) {
            // Published fields travel as a nested bundle under published_fields. When they are
            // absent, getPublishedFields loads them lazily.
            publishedFields = bundle.getBundle("published_fields");
        }
        if (cursor != null) {
            position = cursor.getPosition();
        }
    }

    @Override
    public State getState() {
        // Recomputed on every call from the current cursor row; the field keeps only the last
        // result.
        state = StateProvider.getInstance(getContext()).getState(getCursor());
        return state;
    }

    @Override
    public Bundle getPublishedFields() {
        // Cached once loaded from the activity. Without an activity it stays null and is tried
        // again on the next call.
        if (publishedFields == null) {
            Activity activity = getActivity();
            if (activity != null) {
                publishedFields = PublishFieldUtil.getPublishFields(activity);
            }
        }
        return publishedFields;
    }

    @Override
    public Activity getActivity() {
        Activity activity = this.activity;
        if (activity == null) {
            Fragment fragment = getFragment();
            if (fragment != null) {
                activity = fragment.getActivity();
            }
            // The view's context is tried when there is no fragment or the fragment has no
            // activity.
            if (activity == null) {
                View view = getView();
                if (view != null) {
                    activity = ContextUtil.getActivity(view.getContext());
                }
            }
        }
        return activity;
    }

    @Override
    public Bundle getArguments() {
        return bundle;
    }

    @Override
    public boolean finishActivityIfPossible() {
        // Returns true only when an activity could be resolved and was finished.
        boolean result = false;
        Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
            result = true;
        }
        return result;
    }

    @Override
    public boolean finishActivityIfPossible(int result) {
        boolean success = false;
        Activity activity = getActivity();
        if (activity != null) {
            activity.setResult(result);
            activity.finish();
            success = true;
        }
        return success;
    }

    @Override
    public boolean backPressIfPossible() {
        boolean result = false;
        Activity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
            result = true;
        }
        return result;
    }

    @Override
    public MenuItem getMenuItem() {
        return menuItem;
    }

    @Override
    public Fragment getFragment() {
        return fragment == null ? null : fragment.get();
    }

    @Override
    public View getView() {
        return view == null ? null : view.get();
    }

    @Override
    public <T> T getTag(int stateTagId) {
        // Expects the view to still be present; the tag is cast unchecked to the caller's type.
        return (T) getView().getTag(stateTagId);
    }

    @Override
    public Layout getLayout() {
        return layout;
    }

    @Override
    public Cursor getCursor() {
        // Moves the shared cursor back to the remembered row. An event made at row 4 still reads
        // row 4 after the list has moved the cursor to row 9. A null cursor or a failed move
        // yields an empty cursor.
        return cursor == null || !cursor.moveToPosition(position) ? CursorUtil.emptyCursor() : cursor;
    }

    @Override
    public <T> T get(String fieldName) {
        // Lookup order is the event bundle, then published fields already loaded, then the
        // activity's intent extras; the first non-null value wins.
        Object value = null;
        if (bundle != null) {
            value = bundle.get(fieldName);
        }
        if (value == null) {
            // Reads the field directly, so published fields not yet loaded through
            // getPublishedFields are skipped here.
            if (publishedFields != null) {
                value = publishedFields.get(fieldName);
            }
            if (value == null) {
                Activity activity = getActivity();
                if (activity != null) {
                    // Try activity intent
                    Bundle parameters = activity.getIntent().getExtras();
                    if (parameters != null) {
                        value = parameters.get(fieldName);
                    }
                }
            }
        }
        return (T) value;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends RecyclerView.Adapter> T getAdapter() {
        // Finds the adapter of the nearest enclosing RecyclerView, or null when there is none.
        RecyclerView recyclerView = ViewUtil.getFirstAncestorOfType(getView(), RecyclerView.class);
        T adapter = null;
        if (recyclerView != null) {
            adapter = (T) recyclerView.getAdapter();
        }
        return adapter;
    }

    /**
     * Used in determining whether the result is handled in the foreground or the background.
     */
    @Override
    public boolean isVisible() {
        boolean visible = false;
        View view = getView();
        if (view != null) {
            // Being attached to a window is the default test.
            visible = view.getWindowToken() != null;

            View itemView = view;
            // Climbs to the direct child of an enclosing RecyclerView, or to the topmost view when
            // there is no RecyclerView.
            while (itemView.getParent() instanceof View && !(itemView.getParent() instanceof RecyclerView)) {
                itemView = (View) itemView.getParent();
            }
            ViewGroup.LayoutParams viewParams = itemView.getLayoutParams();

            // Views inside a RecyclerView are visible while they have an adapter position
            if (viewParams instanceof RecyclerView.LayoutParams) {
                RecyclerView.LayoutParams recyclerParams = (RecyclerView.LayoutParams) viewParams;
                // For list items the adapter position overrides the window test. A recycled item
                // with NO_POSITION counts as invisible even while attached.
                visible = recyclerParams.getViewAdapterPosition() != RecyclerView.NO_POSITION;
            }
        }
        return visible;
    }

    @Override
    public Context getContext() {
        return context == null ? getActivity() : context;
    }
}
