/*
 * Builds Action objects and runs them through their setup callbacks. Single creations go through
 * createAndBindAction, which tries a class name and a pluggable AbstractActionFactory in an order
 * chosen by a system property. It then feeds the new action its bundle, analytics id, event string
 * and published fields, according to which interfaces the action implements. createGroup and
 * createAll turn maps of ActionInfo into actions by asking each info to build itself. The static
 * underlying factory is shared by all callers and can be swapped with setFactory.
 */
package com.priviza.android.action;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.priviza.android.bind.FindViewById;
import com.priviza.android.bind.Layout;
import com.priviza.android.logging.Logger;
import com.priviza.android.util.Alias;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import circuitry.args;

public class ActionFactory {

    /**
     * Shared by every static method here, so replacing it with setFactory affects all later
     * creations, including create(uri).
     */
    private static AbstractActionFactory underlying = new ActionFactoryImpl();

    public static void setFactory(AbstractActionFactory factory) {
        underlying = factory;
    }

    private static boolean preferFactoryDetection() {
        return Boolean.getBoolean(args.prefer_delegate);
    }

    public static Action createAction(Context context, String event, String spec, String analyticsId, Bundle bundle, List<Alias> publishFields, Object with) {
        return createAndBindAction(context,null, event, spec, analyticsId, bundle, publishFields, false, with);
    }

    public static Action createAction(Context context, String event, String spec, String analyticsId, Bundle bundle, List<Alias> publishFields) {
        return createAndBindAction(context,null, event, spec, analyticsId, bundle, publishFields, false, null);
    }

    public static Action createAndBindAction(Context context, View view, String event, String spec, String analyticsId, Bundle bundle, List<Alias> publishFields, Object with) {
        return createAndBindAction(context, view, event, spec, analyticsId, bundle, publishFields, true, with);
    }

    /**
     * The delegate factory sees the event string, while spec is used only as a class name. Setup
     * runs in a fixed order: view binding, onCreate, analytics id, then the two initializers.
     * Because binding comes first, onCreate already sees bound fields.
     */
    private static Action createAndBindAction(Context context, View view, String event, String spec, String analyticsId, Bundle bundle, List<Alias> publishFields, boolean doBind, Object with) {
        Action action = null;
        if (preferFactoryDetection()) {

            action = underlying.create(event, with);

            if (action == null) {
                action = createFromClass(spec);
            }

        } else {

            action = createFromClass(spec);

            if (action == null) {
                action = underlying.create(event, with);
            }

        }

        if ((event != null) && (action instanceof FragmentAction)) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("fragment", event.split("//")[1]);
        }

        if ((action != null) && doBind) {
            Layout.bindFieldsIfNecessary(action, new FindViewById(view));
        }

        if (action instanceof CreationAware) {

            if (bundle == null) {
                // CreationAware actions always get a non-null bundle. Bundle.EMPTY is shared and
                // unmodifiable, so onCreate must not write to it.
                bundle = Bundle.EMPTY;
            }

            ((CreationAware) action).onCreate(bundle);
        }

        if (action instanceof ActionWithAnalytics) {
            ((ActionWithAnalytics) action).setAnalyticsId(analyticsId);
        }

        if (action instanceof Initializable) {
            ((Initializable) action).onInitialize(event);
        }

        if (action instanceof ContextInitializable) {

            if (publishFields == null) {
                // Likewise, ContextInitializable actions never receive a null field list.
                publishFields = Collections.emptyList();
            }

            ((ContextInitializable) action).onInitialize(context, event, publishFields);
        }

        return action;
    }

    /**
     * Loads spec by name and calls its no-argument constructor. Any failure, such as an unknown
     * class or one that is not an Action, is logged and yields null, which lets the caller fall
     * back to the delegate.
     */
    private static Action createFromClass(String spec) {
        Action action = null;

        if (!TextUtils.isEmpty(spec)) {
            try {
                action = (Action) Class.forName(spec).newInstance();
            } catch (Throwable t) {
                Logger.getGlobal().log(t);
            }
        }

        return action;
    }

    public static Action create(String uri) {
        return underlying.create(uri, null);
    }

    public static Action create(String uri, Object with) {
        return underlying.create(uri, with);
    }

    public static boolean isUriAction(String event) {
        return (event != null) && event.contains("://");
    }

    /**
     * The map is handed to the group before it is filled, which works because the group keeps this
     * same map object. No entry is selected yet, so the caller must call setSelectedAction before
     * the group fires.
     */
    public static ActionGroup createGroup(Context context, Map<Object, ActionInfo> infos) {
        ActionGroup group = new ActionGroup();
        Map<Object, Action> actions = new HashMap<>();
        group.setActions(actions);

        for (Iterator iterator = infos.keySet().iterator(); iterator.hasNext();) {
            Object key = iterator.next();

            ActionInfo info = infos.get(key);
            actions.put(key, info.createAction(context));
        }

        return group;
    }

    /**
     * Runs the same loop as createGroup but returns the bare map. A group ActionInfo builds its
     * own nested ActionGroup, so the map can mix plain actions and groups.
     */
    public static Map<Object, Action> createAll(Context context, Map<Object, ActionInfo> actionInfos) {
        Map<Object, Action> actions = new HashMap<>();

        for (Iterator iterator = actionInfos.keySet().iterator(); iterator.hasNext();) {
            Object key = iterator.next();

            ActionInfo info = actionInfos.get(key);
            actions.put(key, info.createAction(context));
        }

        return actions;
    }

}
