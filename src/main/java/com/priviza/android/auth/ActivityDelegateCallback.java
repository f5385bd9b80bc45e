/*
 * Receives what an ActivityDelegate produces: an auth map, an error message, or a request to start
 * authentication.
 */
package com.priviza.android.auth;

import java.util.Map;

public interface ActivityDelegateCallback {
    void onReceiveAuthMap(Map<String, String> authMap);

    void startAuthentication(ActivityDelegate authActivityDelegate);

    void onReceiveError(String error);
}
