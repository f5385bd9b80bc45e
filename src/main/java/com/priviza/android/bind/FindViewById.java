/*
 * Looks up views under a given view or in an activity, preferring the view when both are set. The
 * root lookup goes from the view's context to its activity, so it searches the whole window
 * instead of one subtree.
 */
package com.priviza.android.bind;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.util.ContextUtil;

public class FindViewById {
    final Activity activity;
    final View view;

    public FindViewById(View view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    public FindViewById(View view) {
        this.view = view;
        activity = null;
    }

    public View findViewById(int id) {
        View foundView = null;
        if (view != null) {
            foundView = view.findViewById(id);
        } else if (activity != null) {
            foundView = activity.findViewById(id);
        }

        return foundView;
    }

    View findViewByIdFromRoot(int id) {
        View foundView = null;
        if (view != null) {
            Activity activity = ContextUtil.getActivity(view.getContext());
            // If the view's context yields no activity, the root lookup returns null.
            if (activity != null) {
                foundView = activity.findViewById(id);
            }
        } else if (activity != null) {
            foundView = activity.findViewById(id);
        }

        return foundView;
    }

    boolean hasParent() {
        boolean result = true;
        // True whenever an activity is present; otherwise only when the view exists and is
        // attached to a parent.
        if (activity == null && (view == null || view.getParent() == null)) {
            result = false;
        }
        return result;
    }

    ViewGroup getParent() {
        // The parent is cast to ViewGroup; without a view this returns null.
        return view != null ? ((ViewGroup) view.getParent()) : null;
    }

    Context getContext() {
        Context context;
        // Without an activity the view must be non-null here.
        if (activity == null) {
            context = view.getContext();
        } else {
            context = activity;
        }
        return context;
    }

}
