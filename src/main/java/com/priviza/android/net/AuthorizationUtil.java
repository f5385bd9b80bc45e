package com.priviza.android.net;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/** Generates typical authorization headers */
public class AuthorizationUtil {
    /** Creates a basic format authorization header map with the Base64.NO_WRAP flag value. Api: {@link android.util.Base64}
     *
     * @param username a non-null UTF-8 username
     * @param password a non-null UTF-8 password
     * @return {@link Map<String, String>} with Authorization=Basic output where output is 'user:pass' --> UTF-8 --> Base64-Encoded
     */
    public static Map<String, String> createBasicAuthHeader(String username, String password) {
        // NO_WRAP keeps the header value on a single line with no trailing newline.
        return createBasicAuthHeader(username, password, Base64.NO_WRAP);
    }

    /** Creates a basic format authorization header map with flag value.  Api: {@link android.util.Base64}
     *
     * @param username a non-null UTF-8 username
     * @param password a non-null UTF-8 password
     * @param flags int Base64 encoding flags
     * @return {@link Map<String, String>} with Authorization=Basic output where output is 'user:pass' --> UTF-8 --> Base64-Encoded
     */
    public static Map<String, String> createBasicAuthHeader(String username, String password, int flags) {
        // If UTF-8 encoding throws, the map is returned empty, with no Authorization entry.
        HashMap<String, String> headerMap = new HashMap<>();
        try {
            // For example "user" and "pass" join as "user:pass", whose Base64 form is
            // "dXNlcjpwYXNz".
            String usernameAndPassword = username+":"+password;
            headerMap.put("Authorization", "Basic " + Base64.encodeToString(usernameAndPassword.getBytes("utf-8"), flags));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return headerMap;
    }
}
