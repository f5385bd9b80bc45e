/*
 * Collects pairs of listener-setter name and action name through addListener, and install turns
 * each pair into an Action attached to a view. The setter is found by name, and a dynamic proxy
 * implementing the setter's parameter interface routes every callback to ActionInvocationHandler.
 * The handler builds an Event from the callback arguments, lets an ActionGroup pick a member, runs
 * the action, and answers true to callbacks that return a primitive boolean.
 */
package com.priviza.android.action;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import com.priviza.android.bind.FindViewById;
import com.priviza.android.bind.Layout;
import com.priviza.android.script.AccessUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class is used internally to install an Action on a View created manually. If the given
 * map contains an {@link ActionInfo} for the name of the Action, the Action is created from it.
 * Otherwise the default constructor will be called. After creating the appropriate Action,
 * {@link Layout#bindFieldsIfNecessary(Object, FindViewById)} is called to inject its fields.
 * <p/>
 * Finally, a proxy listener is set through the method named by {@link ListenerInfo#name} and the
 * Action will be called with the appropriate {@link Event}.
 */
public class ListenerInstaller {
    /**
     * Stays null until the first addListener call; install does nothing while it is null.
     */
    private List<ListenerInfo> infos;

    /**
     * name is the view method that takes the listener, such as setOnClickListener; action is a key
     * into the viewActions map or a class name.
     */
    static class ListenerInfo {
        final String name;
        final String action;

        public ListenerInfo(String name, String action) {
            this.name = name;
            this.action = action;
        }
    }

    /**
     * The setter's first parameter type is the interface the proxy implements; for
     * setOnClickListener that is View.OnClickListener, so the proxy receives onClick(View). Any
     * failure during lookup or invocation is printed, and the view is left without the listener.
     */
    public static void installListener(String name, Action action, View view) {
        try {
            Method method = AccessUtil.getMethodByName(name, view.getClass());
            Class<?> applicableClass = method.getParameterTypes()[0];
            Object proxy =
                    Proxy.newProxyInstance(view.getClass().getClassLoader(),
                            new Class<?>[]{applicableClass},
                            new ActionInvocationHandler(action));
            method.invoke(view, proxy);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    static class ActionInvocationHandler implements InvocationHandler {
        private final Action action;

        ActionInvocationHandler(Action action) {
            this.action = action;
        }

        /**
         * Only the support library's MenuItemImpl is recognized, and its activity is read
         * reflectively through the mMenu.mContext field path; any other argument yields null.
         */
        public Activity getActivity(Object arg) {
            Activity result = null;
            if (arg.getClass().getName().equals("android.support.v7.view.menu.MenuItemImpl")) {
                result = (Activity) AccessUtil.getField(arg, "mMenu.mContext");
            }
            return result;
        }

        @Override
        public Object invoke(Object o, Method method, Object[] args) throws Throwable {
            // The first View argument wins; for onItemClick(AdapterView, View, int, long), that is
            // the AdapterView.
            View view = null;
            if (args != null) {
                for (Object arg : args) {
                    if (arg instanceof View) {
                        // Use the first View argument
                        view = (View) arg;
                        break;
                    }
                }
            }

            Event event;
            // When there is no View argument but at least one argument, the call is treated as a
            // menu callback such as onMenuItemClick(MenuItem), and a group chooses its member by
            // item id; a first argument that is not a MenuItem leaves menuItem null.
            if (view == null && args != null && args.length > 0) {
                // MenuItem action
                Object arg = args[0];
                MenuItem menuItem = null;
                if (arg instanceof MenuItem) {
                    menuItem = (MenuItem) arg;
                    if (action instanceof ActionGroup) {
                        ((ActionGroup) action).setSelectedAction(menuItem.getItemId());
                    }
                }

                Activity activity = getActivity(arg);
                event = new EventImpl(activity, menuItem);
            } else {
                // A group that switches on method picks its member by the callback method name;
                // otherwise it picks by the id of the view, when there is one.
                if (action instanceof ActionGroup) {
                    if (((ActionGroup) action).isSwitchOnMethod()) {
                        // Let the group pick the action by the listener method name
                        ((ActionGroup) action).setSelectedAction(method.getName());
                    } else if (view != null) {
                        ((ActionGroup) action).setSelectedAction(view.getId());
                    }
                }

                event = new EventImpl(null, null, view, null);
            }

            // The action runs synchronously inside the callback. Callbacks returning a primitive
            // boolean, such as onLongClick, get true, which marks the event as handled; all other
            // return types get null.
            action.onAction(event);
            Class<?> returnType = method.getReturnType();
            Object result = null;
            if (returnType != null && returnType.getName().equalsIgnoreCase("boolean")) {
                result = true;
            }
            return result;
        }
    }

    /**
     * An ActionInfo from the map is tried first; if it is absent or builds nothing, the class
     * named by action is instantiated instead.
     */
    private Action createAction(Context context, String action, Map<Object, ActionInfo> viewActions) {
        Action parsedAction = null;
        ActionInfo actionInfo = viewActions.get(action);
        if (actionInfo != null) {
            parsedAction = actionInfo.createAction(context);
        }
        if (parsedAction == null) {
            parsedAction = (Action) AccessUtil.newInstance(action);
        }
        return parsedAction;
    }

    public void install(FindViewById viewFinder, View view, Map<Object, ActionInfo> viewActions) {
        if (infos != null) {
            for (ListenerInfo info : infos) {
                Action action = createAction(view.getContext(), info.action, viewActions);
                if (action == null) {
                    action = (Action) AccessUtil.newInstance(info.action);
                }
                if (action != null) {
                    // Fields are injected before the listener is set, so they are in place before
                    // the first callback.
                    Layout.bindFieldsIfNecessary(action, viewFinder);
                    installListener(info.name, action, view);
                }
            }
        }
    }

    /**
     * Duplicate names are all kept and each is installed; with a single-listener setter, the last
     * one installed replaces the earlier ones.
     */
    public void addListener(String name, String action) {
        if (infos == null) {
            infos = new ArrayList<ListenerInfo>();
        }
        infos.add(new ListenerInfo(name, action));
    }
}
