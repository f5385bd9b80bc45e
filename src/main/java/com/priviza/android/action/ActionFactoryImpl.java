/*
 * Maps a spec string to a new Action by its leading scheme. A fixed set of known schemes picks
 * dedicated action classes, and any other scheme becomes an app link. A bare word with no slash is
 * instantiated as a class name through AccessUtil. Anything else, including null, yields null, so
 * ActionFactory can try its other route.
 */
package com.priviza.android.action;

import com.priviza.android.coreux.PageAction;
import com.priviza.android.script.AccessUtil;

public class ActionFactoryImpl implements AbstractActionFactory {

    @Override
    public Action create(String spec, Object with) {

        Action action = null;

        if (spec != null) {

            if (spec.startsWith("activity://")) {
                action = new StartActivityAction();

            } else if (spec.startsWith("content://")) {
                action = new ContentProviderAction();

            } else if (spec.startsWith("broadcast://")) {
                action = new BroadcastAction();
                // Initialised here like the app link below: the create(uri) paths never call it.
                ((BroadcastAction) action).onInitialize(spec);

            } else if (spec.startsWith("fragment://")) {
                action = new FragmentAction();

            } else if (spec.startsWith("intent://")) {
                action = new IntentAction();

            } else if (spec.startsWith("page://")) {
                action = new PageAction();

            } else if (spec.contains("://")) {
                action = new AppLinkAction();
                ((AppLinkAction) action).onInitialize(spec);

            } else if (!spec.contains("/")) {
                action = (Action) AccessUtil.newInstance(spec);
            }

        }

        return action;
    }

}
