/*
 * Runs a fragment transaction on the support FragmentManager of the event's activity, using
 * settings read from the creation bundle. onCreate has to run before the action fires, because it
 * supplies the transaction type, container id, back-stack options, the two analytics event ids and
 * the fragment class. On each action, doAction checks that the host is a FragmentActivity whose
 * manager has not saved its state. transact then turns a toggle into an add or a remove, depending
 * on whether the container already holds a fragment. It creates a new fragment when one is needed
 * and commits.
 */
package com.priviza.android.action;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.priviza.android.logging.Logger;

public class FragmentAction extends SimpleActionWithAnalytics implements CreationAware {
    /**
     * These constants are keys into the creation bundle that onCreate reads.
     */
    public static final String CONTAINER = "container";
    public static final String FRAGMENT = "fragment";

    public static final String TYPE = "type";
    public static final String ADD_TO_BACK_STACK = "addToBackStack";
    public static final String BACK_STACK_TAG = "backStackTag";
    protected static final String TRANSACT_TOGGLE = "toggle";
    protected static final String TRANSACT_REPLACE = "replace";
    protected static final String TRANSACT_ADD = "add";
    protected static final String TRANSACT_REMOVE = "remove";
    public static final String EVENT_ID_ON = "event-id-on";
    public static final String EVENT_ID_OFF = "event-id-off";
    /**
     * Resource id of the view that holds the fragment; getInt yields 0 when the bundle has no
     * container key.
     */
    protected int container;
    protected Class fragmentClass;
    protected Bundle arguments;
    protected String backStackTag;
    protected boolean addToBackStack;
    protected String type = TRANSACT_REPLACE;
    /**
     * Analytics event ids reported when a toggle adds a fragment (on) or removes one (off).
     */
    private String eventIdOn;
    private String eventIdOff;

    /**
     * Events whose activity is not a FragmentActivity are ignored without any feedback.
     */
    @Override
    protected void doAction(Event event) {
        Activity activity = event.getActivity();
        if (activity instanceof FragmentActivity) {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            if (mayTransactWith(fm)) {
                transact(event, fm);
            }
        }
    }

    /**
     * Once isStateSaved is true, committing a transaction throws IllegalStateException, so the
     * action is skipped instead.
     */
    protected final boolean mayTransactWith(FragmentManager fm) {
        return fm != null && !fm.isStateSaved();
    }

    protected void transact(Event event, FragmentManager fm) {
        String trx = type;
        Fragment fragment = null;
        // A toggle inspects the container: if it holds a fragment, that fragment is removed and
        // eventIdOff is reported; if it is empty, a new fragment is added and eventIdOn is
        // reported.
        if (TRANSACT_TOGGLE.equals(trx)) {
            fragment = fm.findFragmentById(container);
            String eventId;
            if (fragment != null) {
                eventId = eventIdOff;
                trx = TRANSACT_REMOVE;
            } else {
                eventId = eventIdOn;
                trx = TRANSACT_ADD;
            }

            setSelectedAnalyticsId(eventId);
        }

        // With back-stack use, a remove pops every entry down to and including the one named
        // backStackTag, which undoes the add that pushed it, rather than running a plain remove.
        if (addToBackStack && TRANSACT_REMOVE.equals(trx)) {
            fm.popBackStack(backStackTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return;
        } else if (!TRANSACT_REMOVE.equals(trx)) {
            // Add and replace always build a new fragment; it is null when fragmentClass could not
            // be loaded or instantiated, which ends the action at the null check below.
            fragment = createFragment(event);
        } else if (fragment == null) {
            // A configured plain remove (not a toggle) looks up the fragment in the container
            // here.
            fragment = fm.findFragmentById(container);
        }
        if (fragment == null) {
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();
        // The entry is named backStackTag; onCreate defaults it to toString(), so each action
        // instance gets its own name that a later toggle-remove can pop.
        if (addToBackStack) {
            ft.addToBackStack(backStackTag);
        }
        if (TRANSACT_ADD.equals(trx)) {
            ft.add(container, fragment);
        } else if (TRANSACT_REPLACE.equals(trx)) {
            ft.replace(container, fragment);
        } else if (TRANSACT_REMOVE.equals(trx)) {
            ft.remove(fragment);
        }
        ft.commit();
    }

    /**
     * newInstance needs a public no-argument constructor; when fragmentClass is null or
     * instantiation fails, the Throwable is logged and null is returned.
     */
    private Fragment createFragment(Event event) {
        Fragment fragment = null;
        try {
            fragment = (Fragment) fragmentClass.newInstance();
            // Each fragment gets its own copy of the arguments, so fields put into it stay with
            // that fragment. Bundle.EMPTY is shared and immutable, so it is never written to.
            Bundle args = arguments == null ? new Bundle() : new Bundle(arguments);

            // The event's published fields travel to the fragment inside its arguments under the
            // key published_fields.
            Bundle fields = event.getPublishedFields();
            if (fields != null) {
                args.putBundle("published_fields", fields);
            }

            fragment.setArguments(args);
        } catch (Throwable throwable) {
            Logger.getGlobal().log("Cannot create Fragment.", throwable);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The whole creation bundle, configuration keys included, is kept and later copied into
        // each fragment's arguments.
        arguments = bundle;
        type = bundle.getString(TYPE, TRANSACT_REPLACE);
        container = bundle.getInt(CONTAINER);
        addToBackStack = bundle.getBoolean(ADD_TO_BACK_STACK, false);
        backStackTag = bundle.getString(BACK_STACK_TAG);
        if (backStackTag == null) {
            // Object.toString combines the class name with the identity hash, which gives a tag
            // that differs per instance.
            backStackTag = toString();
        }

        eventIdOn = bundle.getString(EVENT_ID_ON);
        eventIdOff = bundle.getString(EVENT_ID_OFF);
        // Registers both ids with the base class so that onDataReady gathers analytics values for
        // each; addEvent skips empty ids.
        addEvent(eventIdOn);
        addEvent(eventIdOff);

        String fragmentClassName = bundle.getString(FRAGMENT);
        if (!TextUtils.isEmpty(fragmentClassName)) {
            try {
                // If loading fails, fragmentClass stays null, so add and replace produce no
                // fragment.
                fragmentClass = Class.forName(fragmentClassName);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

}
