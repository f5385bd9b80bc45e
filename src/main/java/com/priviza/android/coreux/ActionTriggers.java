/*
 * Connects a page's declared back-press action to a delegate, and later runs it.
 * bindActivityTriggers reads the page spec from the bundle and stores the matching bound Action on
 * the delegate. invokeReplacementBackAction runs that stored Action on a back press and tells the
 * caller whether to skip its default back handling.
 */
package com.priviza.android.coreux;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.priviza.android.action.Action;
import com.priviza.android.action.EventImpl;
import com.priviza.android.bind.BindPassResult;
import com.priviza.android.content.AbstractDelegate;
import com.priviza.android.model.Page;
import com.priviza.android.parse.Specs;

public final class ActionTriggers
{

    public static void bindActivityTriggers(final AbstractDelegate delegate, final BindPassResult result, final Bundle bundle)
    {
        if (bundle != null)
        {
            // The page is looked up by the delegate's type. When the bundle is null, no page
            // resolves, or the page declares no back-press action id, the delegate's action is
            // left as it was.
            Page page = Specs.resolvePage(bundle, delegate.getType());

            if (page != null)
            {
                String backPressActionId = page.getWindowInfo().backPressActionId;

                if (backPressActionId != null)
                {
                    delegate.setBackPressAction(result.findActionById(backPressActionId));
                }
            }
        }
    }

    public static boolean invokeReplacementBackAction(final AppCompatActivity activity,
                                                      final Fragment fragment,
                                                      final AbstractDelegate delegate,
                                                      final Bundle bundle)
    {
        boolean handled = false;
        Action replacement = delegate.getBackPressAction();

        if (replacement != null)
        {
            // Returning true makes the caller skip its default back handling. The Action receives
            // an event carrying the activity, fragment and bundle.
            handled = true;
            replacement.onAction(new EventImpl(activity, fragment, bundle));
        }

        return handled;
    }

}
