package com.priviza.android.drawer;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.priviza.android.R;
import com.priviza.android.auth.AuthStatusObserver;

/**
 * A NavigationView that can switch between two different menu resources depending on whether the current user is authenticated or not.
 * You will want to provide menu_authenticated and menu_unauthenticated in your xml inflation when you create an AuthAwareDrawerView.
 */
public class AuthAwareDrawerView extends DelegateAwareNavigationView {

    private int authenticatedMenu;
    private int unauthenticatedMenu;
    private final AuthStatusObserver authStatusObserver = new AuthStatusObserver();

    public AuthAwareDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DrawerDelegate, 0, 0);
        try {
            // Missing attributes give 0.
            authenticatedMenu = typedArray.getResourceId(R.styleable.DrawerDelegate_menu_authenticated, 0);
            unauthenticatedMenu = typedArray.getResourceId(R.styleable.DrawerDelegate_menu_unauthenticated, 0);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registered on attach and removed on detach, so the observer does not hold the view while
        // it is off-window.
        authStatusObserver.registerForUpdates(getContext(), isAuthenticated -> {
            // The menu is cleared first so the two menus never pile up on repeated auth changes.
            // Item selection goes by item id, so swapping menus keeps the delegate's bindings
            // working.
            getMenu().clear();
            if (isAuthenticated) {
                inflateMenu(authenticatedMenu);
            } else {
                inflateMenu(unauthenticatedMenu);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        authStatusObserver.unregister();
    }
}
