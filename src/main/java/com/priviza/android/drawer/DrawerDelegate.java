package com.priviza.android.drawer;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

import com.priviza.android.action.Action;
import com.priviza.android.action.ActionFactory;
import com.priviza.android.action.EventImpl;
import com.priviza.android.parse.BaseParser;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Maps view and menu item ids to Actions read from an XML resource, and runs them on click or
 * selection.
 */
public class DrawerDelegate {

    public interface ActionListener {
        void onAction(int actionId);
    }

    /**
     * Null until a parse callback assigns it. doAction and the binders must not run before then.
     */
    private Map<Object, Action> actions;
    /**
     * A no-op default so doAction can call it unchecked. It must not be set to null.
     */
    private ActionListener actionListener = actionId -> {};
    private NavigationView navigationView;

    private NavigationView.OnNavigationItemSelectedListener listener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            int id = menuItem.getItemId();
            doAction(navigationView, id);
            // Returning true marks the selection as handled, even when no action exists for the
            // id.
            return true;
        }
    };

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Parses the actions for the drawer and binds them to its menu items and header views.
     * @param drawerId The resource id of the XML that defines the drawer's actions.
     * @param drawerLayout The layout whose context is used to read the actions.
     * @param navigationView The navigation menu that contains menu items. Invoke the onNavigationItemListener
     */
    public void onDrawerCreated(int drawerId, DrawerLayout drawerLayout, NavigationView navigationView) {

        this.navigationView = navigationView;

        new DrawerParser().parse(drawerLayout.getContext(), drawerId, actions -> {
            this.actions = actions;
            bindActionsToHeaderViews(navigationView);
        });

        navigationView.setNavigationItemSelectedListener(listener);
    }

    /**
     * Initialize the actions using the passed-in XML Resource id.
     * @param drawerId The resource id of the XML that defines the drawer's actions.
     * @param context A context with which to use to look for other resources.
     * @param views The views in which to find the menu items and to bind actions to.
     */
    public void initialize(int drawerId, Context context, View... views) {
        new DrawerParser().parse(context, drawerId, actions -> {
            this.actions = actions;
            bindActionsToViews(views);
        });
    }

    private class DrawerParser extends BaseParser<Map<Object, Action>> {

        @Override
        public Map<Object, Action> parse(Context context, XmlPullParser parser) throws XmlPullParserException, IOException {
            return ActionFactory.createAll(context, readActions(context, parser, Collections.emptyList()));
        }
    }

    private void bindActionsToHeaderViews(NavigationView navigationView){
        // Only the first header is read, but the search starts from its parent, so views in any
        // header can match.
        if (navigationView.getHeaderCount() > 0) {
            View headerLayout = navigationView.getHeaderView(0);
            View v = (View)headerLayout.getParent();
            Set<Object> actionKeys = actions.keySet();
            for (Object id : actionKeys) {
                // Only Integer keys are view ids. Other keys are never bound to views.
                if(id instanceof Integer) {
                    View view = v.findViewById((Integer) id);
                    if(view != null) {
                        view.setOnClickListener(clicked -> doAction(clicked, clicked.getId()));
                    }
                }
            }
        }
    }

    private void bindActionsToViews(View... views) {
        // Every view is searched, so an id found in several views binds each of them.
        for(View v : views) {
            Set<Object> actionKeys = actions.keySet();
            for (Object id : actionKeys) {
                if(id instanceof Integer) {
                    View view = v.findViewById((Integer) id);
                    if(view != null) {
                        view.setOnClickListener(clicked -> doAction(clicked, clicked.getId()));
                    }
                }
            }
        }
    }

    public void doAction(View v, int id){
        // The int is boxed to Integer for the lookup. Keys of any other type never match here.
        Action action = actions.get(id);
        if(action != null) {
            action.onAction(new EventImpl(null, null, v, null));
            // The listener runs only when an action exists, and only after that action has run.
            actionListener.onAction(id);
        }
    }
}
