/*
 * Static helpers that walk up from a view through its parents, find nearby views by ID, and read
 * or set text on views. They also fade out a child while sliding the children after it upward, and
 * stop a parent from clipping its children. Each method stands alone, with no shared state.
 */
package com.priviza.android.view;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.priviza.android.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewUtil {
    /**
     * Before API 18 this checks whether the method name at index 3 of the current stack trace
     * contains "layout". That result depends on how many frames lie between this call and the code
     * that called it.
     */
    public static boolean inLayout(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //noinspection NewApi
            return view.isInLayout();
        } else {
            StackTraceElement[] callStack = Thread.currentThread().getStackTrace();
            return callStack[3].getMethodName().contains("layout");
        }
    }

    /**
     * Returns null when no ancestor is an instance of the type; the cast to T is unchecked.
     */
    public static <T extends View> T getFirstAncestorOfType(View view, Class<T> type) {
        ViewParent parent = view.getParent();
        while (parent != null && !type.isInstance(parent)) {
            parent = parent.getParent();
        }
        return (T) parent;
    }

    /**
     * Example: view, then A, then B, where B matches, with a large maxDepth returns A. When
     * nothing matches before the top of the hierarchy, the topmost parent reached is returned, or
     * null if the view has no parent. A negative maxDepth never stops the walk early.
     */
    public static <T extends View> T getLastViewBeforeType(View view, Class<? extends View> type, int maxDepth) {
        Object result = view;
        ViewParent current = view.getParent();
        ViewParent previous = null;
        int parentCount = 0;
        while (current != null && parentCount != maxDepth && !type.isInstance(current)) {
            previous = current;
            current = current.getParent();
            parentCount++;
        }
        // Reaching maxDepth, or a matching direct parent, yields the view itself
        if (current == null || (parentCount != maxDepth && previous != null)) {
            result = previous;
        }
        return (T) result;
    }

    /**
     * A numAncestorsUp of 1 searches the direct parent's subtree; values of 1 or less behave the
     * same. The view needs at least that many ancestors, since each step calls getParent on the
     * previous result. Null is returned when that ancestor is not a View or holds no view with the
     * ID.
     */
    public static View getRelative(View view, int numAncestorsUp, int viewId) {
        View relative = null;
        ViewParent parent = view.getParent();
        for (int i = 0; i < numAncestorsUp - 1; i++) {
            parent = parent.getParent();
        }

        if (parent instanceof View) {
            relative = ((View) parent).findViewById(viewId);
        }
        return relative;
    }

    public static <T extends View> T getRelative(View view, int viewId) {
        return (T) getRelative(view, 1, viewId);
    }

    /**
     * Returns the view itself when its parent is a RecyclerView, and null when no ancestor is one.
     */
    public static View getMyCell(View view) {
        View cell = view;
        while (cell != null && !(cell.getParent() instanceof RecyclerView)) {
            cell = cell.getParent() instanceof View ? (View) cell.getParent() : null;
        }
        return cell;
    }

    /**
     * The view stays attached: it fades to transparent while each later sibling moves up by its
     * height over 500 ms. For a RecyclerView, the adapter is then told that the item at the view's
     * adapter position was removed.
     */
    public static void animateRemove(ViewGroup parent, View view) {
        int height = view.getHeight();
        view.animate().alpha(0).start();
        int index = parent.indexOfChild(view);
        for (int i = index+1; i < parent.getChildCount(); i++) {
            parent.getChildAt(i).animate()
                    .setDuration(500)
                    .translationY(-height);
        }

        if (parent instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) parent;
            int position = recyclerView.getChildAdapterPosition(view);
            recyclerView.getAdapter().notifyItemRemoved(position);
        }
    }

    /**
     * Only direct TextView children of a ViewGroup are read, each followed by a space, so children
     * "Hi" and "there" give "Hi there ". Other views give an empty string.
     */
    public static String extractText(View view) {
        StringBuilder builder = new StringBuilder();
        if (view instanceof TextView) {
            builder = new StringBuilder(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child instanceof TextView) {
                    builder.append(((TextView) child).getText().toString()).append(" ");
                }
            }
        }
        return builder.toString();
    }

    /**
     * Gives an empty string when the ID is not found or is not a TextView.
     */
    public static String extractText(Activity activity, int viewId) {
        String text = "";
        View view = activity.findViewById(viewId);
        if (view instanceof TextView) {
            text = ((TextView) view).getText().toString();
        }
        return text;
    }

    public static void setError(Activity activity, int viewId, String errorMessage) {
        View view = activity.findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setError(errorMessage);
        }
    }

    /**
     * Returns an empty object when the view is not a TextView or the put fails; failures are
     * logged, not thrown.
     */
    public static JSONObject extractTextAsJSON(View view, String attrKey) {
        JSONObject attrs = new JSONObject();
        if (view instanceof TextView) {
            try {
                attrs.put(attrKey, ((TextView) view).getText().toString());
            } catch (JSONException e) {
                Logger.getGlobal().log("Cannot extractTextAsJSON", e);
            }
        }
        return attrs;
    }

    public static void ensureParentDoesNotClip(View view) {
        if (view != null) {
            // Assumes the parent is a ViewGroup, as it is for a view attached inside a layout.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.setClipChildren(false);
            }
        }
    }
}
