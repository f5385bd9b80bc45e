/*
 * An Action that runs the event activity's back handling, just as the system back key would.
 */
package com.priviza.android.coreux;

import com.priviza.android.action.Action;
import com.priviza.android.action.Event;

public class BackPressAction implements Action {

    @Override
    public void onAction(Event event) {
        event.getActivity().onBackPressed();
    }


}
