/*
 * Maps an authorization type name to an Authorization: "oauth2", "header" and "parameter" are
 * built in, and any other string is treated as a class name and created by reflection.
 */
package com.priviza.android.auth;

public class AuthFactory {
    static public Authorization create(String string) {
        Authorization auth;
        switch (string) {
            case "oauth2":
                auth = new OauthAuthorization();
                break;
            case "header":
                auth = new MapAuthorization(true);
                break;
            case "parameter":
                auth = new MapAuthorization();
                break;
            default:
                // A missing class, a failed construction, or a class that is not an Authorization
                // prints the stack trace and returns null, so callers must check for null.
                try {
                    auth = (Authorization) Class.forName(string).newInstance();
                } catch (Throwable e) {
                    e.printStackTrace();
                    auth = null;
                }
                break;
        }
        return auth;
    }
}
