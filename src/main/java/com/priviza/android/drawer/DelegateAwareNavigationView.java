/*
 * A NavigationView that reads its 'actions' and 'toolbarId' resource ids from XML and acts on them
 * only when attached directly inside a DrawerLayout. On attach it may add an ActionBarDrawerToggle
 * for the named toolbar, then hands the actions resource to a new DrawerDelegate. The toggle and
 * its layout are held in fields so detaching can remove that same listener.
 */
package com.priviza.android.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.priviza.android.R;
import com.priviza.android.util.ContextUtil;

/**
 * A NavigationView that uses DrawerDelegate to parse for action elements in your drawer itself.
 * It also creates the ActionBarDrawerToggle for the DrawerLayout if a toolbarId is given through xml.
 * If the parent is a DrawerLayout, it uses the 'actions' attribute to set up the actions attached to menu item ids.
 */
public class DelegateAwareNavigationView extends NavigationView {

    private int drawerConfigResId;
    private int toolbarId;
    private DrawerLayout toggleDrawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    public DelegateAwareNavigationView(Context context) {
        super(context);
        init(context, null);
    }

    public DelegateAwareNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DelegateAwareNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * A missing attribute leaves its id at 0; the one-argument constructor passes null attrs, so
     * both ids end up 0 there.
     */
    private void init(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DrawerDelegate, 0, 0);
        try {
            drawerConfigResId = typedArray.getResourceId(R.styleable.DrawerDelegate_actions, 0);
            toolbarId = typedArray.getResourceId(R.styleable.DrawerDelegate_toolbarId, 0);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // With any other parent nothing is bound, neither the toggle nor the menu actions.
        if (getParent() instanceof DrawerLayout) {
            DrawerLayout drawerLayout = (DrawerLayout) getParent();

            // 0 means no toolbarId was given, so no toggle is created.
            if(toolbarId > 0){
                Activity activity = ContextUtil.getActivity(getContext());
                Toolbar toolbar = (Toolbar) activity.findViewById(toolbarId);
                ActionBarDrawerToggle toggle = new ActionBarDrawerToggle( activity, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawerLayout.addDrawerListener(toggle);
                // Both fields are set together, so a non-null drawerToggle always has a matching
                // layout when detaching.
                toggleDrawerLayout = drawerLayout;
                drawerToggle = toggle;
                // Syncs the toolbar's drawer indicator with whether the drawer is currently open.
                toggle.syncState();
            }

            // A fresh delegate is made on every attach, and drawerConfigResId is passed on even
            // when it is 0.
            DrawerDelegate drawerDelegate = new DrawerDelegate();
            drawerDelegate.onDrawerCreated(drawerConfigResId, drawerLayout, this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (drawerToggle != null) {
            toggleDrawerLayout.removeDrawerListener(drawerToggle);
            drawerToggle = null;
            toggleDrawerLayout = null;
        }
        super.onDetachedFromWindow();
    }
}
