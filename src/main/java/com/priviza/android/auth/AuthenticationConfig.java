/*
 * Holds the parsed authentication setup: the default facade, named facades with a reverse name
 * lookup and per-facade parameters, the whoami handler, and one group delegate that collects
 * activity delegates.
 */
package com.priviza.android.auth;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AuthenticationConfig {
    AuthenticateFacade defaultAuthFacade;
    Registrar registrar;
    Whoami whoami;
    Map<String, AuthenticateFacade> delegates = new HashMap<>();
    Map<AuthenticateFacade, Bundle> delegateParams = new HashMap<>();
    Map<AuthenticateFacade, String> names = new HashMap<>();
    final ActivityDelegate activityDelegate = new GroupActivityDelegate();

    /**
     * Adds to the group delegate's list; null delegates are ignored.
     */
    void addActivityDelegateClass(ActivityDelegate activityDelegate) {
        if (activityDelegate != null) {
            ((GroupActivityDelegate) this.activityDelegate).delegateList.add(activityDelegate);
        }
    }
}
