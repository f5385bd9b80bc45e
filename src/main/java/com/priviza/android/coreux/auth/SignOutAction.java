package com.priviza.android.coreux.auth;

import android.view.View;

import com.priviza.android.action.ContentProviderAction;
import com.priviza.android.action.Event;

/**
 * An action for signing out of the current session.
 * Finishes the activity when the action URI ends with "finish".
 */
public class SignOutAction extends ContentProviderAction {

    @Override
    protected void onActionStart(Event event, View view) {
        String leaf = getParsedUri().getLastPathSegment();
        if ("finish".equals(leaf)) {
            event.finishActivityIfPossible();
        }
    }
}
