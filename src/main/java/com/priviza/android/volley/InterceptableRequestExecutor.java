/*
 * Answers requests from an in-memory table of ready results keyed by exact URL string, and falls
 * back to the normal Volley executor for any URL not in the table. The table is a static map
 * shared by every instance. A static initializer seeds it with one parsed JSON response, and
 * putResponse adds or replaces entries at runtime. A hit returns the stored RequestResult object
 * itself, so every matching call gets the same instance. Matching is by full string equality, so a
 * URL that differs by one character or in query order is not intercepted.
 */
package com.priviza.android.volley;

import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.JSONDataAccessor;
import com.priviza.android.net.RequestResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Subclassing the simple executor means a miss behaves exactly like a normal request from the
 * parent.
 */
public class InterceptableRequestExecutor extends SimpleVolleyRequestExecutor {

    /**
     * Static, so entries outlive any one executor and are seen by all of them; a later put for the
     * same URL replaces the earlier entry.
     */
    private static final Map<String, RequestResult<DataAccessor>> resultMap;

    static {
        resultMap = new HashMap<>();

        // Builds a result from a fixed JSON object and registers it for one URL. Only setResult is
        // called on it, so callers see it as a success. The key includes the trailing question
        // mark, so only that exact string matches. Any exception, such as a JSON parse failure, is
        // swallowed; putResponse is the last step, so on failure the entry is simply absent.
        try {
            {{String json = "{\"pending_guest\":[{\n      \"id\": 6,\n      \"first_name\": \"Alex\",\n      \"last_name\": \"Sample\",\n      \"full_name\": \"Alex Sample\",\n      \"email\": \"\",\n      \"hometown\": \"Pasadena, California\",\n      \"location\": \"New York, New York\",\n      \"zipcode\": \"10022\",\n      \"timezone\": \"America/New_York\",\n      \"url\": \"https://www.facebook.com/app_scoped_user_id/10000000000000000/\",\n      \"image\": \"https://assets.example/user/f891ad022cadb36268535a7c8c7c8466.jpg\",\n      \"background_image\": \"https://assets.example/user/q8396141af67c346e632ec97e3ff80fa.jpg\",\n      \"invite_id\": 14,\n      \"user_status\": \"pending-host\"\n    }],\"confirmed\":[],\"declined_count\":0,\"pending_host\":[{\n      \"id\": 6,\n      \"first_name\": \"Alex\",\n      \"last_name\": \"Sample\",\n      \"full_name\": \"Alex Sample\",\n      \"email\": \"\",\n      \"hometown\": \"Pasadena, California\",\n      \"location\": \"New York, New York\",\n      \"zipcode\": \"10022\",\n      \"timezone\": \"America/New_York\",\n      \"url\": \"https://www.facebook.com/app_scoped_user_id/10000000000000000/\",\n      \"image\": \"https://assets.example/user/f891ad022cadb36268535a7c8c7c8466.jpg\",\n      \"background_image\": \"https://assets.example/user/q8396141af67c346e632ec97e3ff80fa.jpg\",\n      \"invite_id\": 14,\n      \"user_status\": \"pending-host\"\n    },{\n      \"id\": 7,\n      \"first_name\": \"Alex\",\n      \"last_name\": \"Sample\",\n      \"full_name\": \"Alex Sample\",\n      \"email\": \"\",\n      \"hometown\": \"Pasadena, California\",\n      \"location\": \"New York, New York\",\n      \"zipcode\": \"10022\",\n      \"timezone\": \"America/New_York\",\n      \"url\": \"https://www.facebook.com/app_scoped_user_id/10000000000000000/\",\n      \"image\": \"https://assets.example/user/f891ad022cadb36268535a7c8c7c8466.jpg\",\n      \"background_image\": \"https://assets.example/user/q8396141af67c346e632ec97e3ff80fa.jpg\",\n      \"invite_id\": 14,\n      \"user_status\": \"pending-host\"\n    },{\n      \"id\": 8,\n      \"first_name\": \"Alex\",\n      \"last_name\": \"Sample\",\n      \"full_name\": \"Alex Sample\",\n      \"email\": \"\",\n      \"hometown\": \"Pasadena, California\",\n      \"location\": \"New York, New York\",\n      \"zipcode\": \"10022\",\n      \"timezone\": \"America/New_York\",\n      \"url\": \"https://www.facebook.com/app_scoped_user_id/10000000000000000/\",\n      \"image\": \"https://assets.example/user/f891ad022cadb36268535a7c8c7c8466.jpg\",\n      \"background_image\": \"https://assets.example/user/q8396141af67c346e632ec97e3ff80fa.jpg\",\n      \"invite_id\": 14,\n      \"user_status\": \"pending-host\"\n    },{\n      \"id\": 9,\n      \"first_name\": \"Alex\",\n      \"last_name\": \"Sample\",\n      \"full_name\": \"Alex Sample\",\n      \"email\": \"\",\n      \"hometown\": \"Pasadena, California\",\n      \"location\": \"New York, New York\",\n      \"zipcode\": \"10022\",\n      \"timezone\": \"America/New_York\",\n      \"url\": \"https://www.facebook.com/app_scoped_user_id/10000000000000000/\",\n      \"image\": \"https://assets.example/user/f891ad022cadb36268535a7c8c7c8466.jpg\",\n      \"background_image\": \"https://assets.example/user/q8396141af67c346e632ec97e3ff80fa.jpg\",\n      \"invite_id\": 14,\n      \"user_status\": \"pending-host\"\n    },{\n      \"id\": 10,\n      \"first_name\": \"Alex\",\n      \"last_name\": \"Sample\",\n      \"full_name\": \"Alex Sample\",\n      \"email\": \"\",\n      \"hometown\": \"Pasadena, California\",\n      \"location\": \"New York, New York\",\n      \"zipcode\": \"10022\",\n      \"timezone\": \"America/New_York\",\n      \"url\": \"https://www.facebook.com/app_scoped_user_id/10000000000000000/\",\n      \"image\": \"https://assets.example/user/f891ad022cadb36268535a7c8c7c8466.jpg\",\n      \"background_image\": \"https://assets.example/user/q8396141af67c346e632ec97e3ff80fa.jpg\",\n      \"invite_id\": 14,\n      \"user_status\": \"pending-host\"\n    },{\n      \"id\": 11,\n      \"first_name\": \"Alex\",\n      \"last_name\": \"Sample\",\n      \"full_name\": \"Alex Sample\",\n      \"email\": \"\",\n      \"hometown\": \"Pasadena, California\",\n      \"location\": \"New York, New York\",\n      \"zipcode\": \"10022\",\n      \"timezone\": \"America/New_York\",\n      \"url\": \"https://www.facebook.com/app_scoped_user_id/10000000000000000/\",\n      \"image\": \"https://assets.example/user/f891ad022cadb36268535a7c8c7c8466.jpg\",\n      \"background_image\": \"https://assets.example/user/q8396141af67c346e632ec97e3ff80fa.jpg\",\n      \"invite_id\": 14,\n      \"user_status\": \"pending-host\"\n    },{\n      \"id\": 12,\n      \"first_name\": \"Alex\",\n      \"last_name\": \"Sample\",\n      \"full_name\": \"Alex Sample\",\n      \"email\": \"\",\n      \"hometown\": \"Pasadena, California\",\n      \"location\": \"New York, New York\",\n      \"zipcode\": \"10022\",\n      \"timezone\": \"America/New_York\",\n      \"url\": \"https://www.facebook.com/app_scoped_user_id/10000000000000000/\",\n      \"image\": \"https://assets.example/user/f891ad022cadb36268535a7c8c7c8466.jpg\",\n      \"background_image\": \"https://assets.example/user/q8396141af67c346e632ec97e3ff80fa.jpg\",\n      \"invite_id\": 14,\n      \"user_status\": \"pending-host\"\n    },{\n      \"id\": 13,\n      \"first_name\": \"Alex\",\n      \"last_name\": \"Sample\",\n      \"full_name\": \"Alex Sample\",\n      \"email\": \"\",\n      \"hometown\": \"Pasadena, California\",\n      \"location\": \"New York, New York\",\n      \"zipcode\": \"10022\",\n      \"timezone\": \"America/New_York\",\n      \"url\": \"https://www.facebook.com/app_scoped_user_id/10000000000000000/\",\n      \"image\": \"https://assets.example/user/f891ad022cadb36268535a7c8c7c8466.jpg\",\n      \"background_image\": \"https://assets.example/user/q8396141af67c346e632ec97e3ff80fa.jpg\",\n      \"invite_id\": 14,\n      \"user_status\": \"pending-host\"\n    },{\n      \"id\": 14,\n      \"first_name\": \"Alex\",\n      \"last_name\": \"Sample\",\n      \"full_name\": \"Alex Sample\",\n      \"email\": \"\",\n      \"hometown\": \"Pasadena, California\",\n      \"location\": \"New York, New York\",\n      \"zipcode\": \"10022\",\n      \"timezone\": \"America/New_York\",\n      \"url\": \"https://www.facebook.com/app_scoped_user_id/10000000000000000/\",\n      \"image\": \"https://assets.example/user/f891ad022cadb36268535a7c8c7c8466.jpg\",\n      \"background_image\": \"https://assets.example/user/q8396141af67c346e632ec97e3ff80fa.jpg\",\n      \"invite_id\": 14,\n      \"user_status\": \"pending-host\"\n    }],\"pending_host_count\":1,\"confirmed_count\":0,\"pending_guest_count\":1,\"declined\":[]}";RequestResult<DataAccessor> result = new RequestResult<DataAccessor>();result.setResult(new JSONDataAccessor(new JSONObject(json)));putResponse("https://staging.example/api/v2/invite/host/all/387/?", result);}}
        }
        catch (Throwable e) {}
    }

    /**
     * Storing null for a URL makes later lookups for it go to the network again, because get
     * returns null for a null value just as for a missing key.
     */
    public static void putResponse(String url, RequestResult<DataAccessor> result) {
        resultMap.put(url, result);
    }

    /**
     * Only this four-argument overload is overridden in this class.
     */
    @Override
    public RequestResult<DataAccessor> doRequest(String url, DataAccessor body, Map<String, String> parameters, Map<String, String> headers) {

        // Exact-match lookup; HashMap allows a null url, which misses unless a null key was
        // stored.
        RequestResult<DataAccessor> result = resultMap.get(url);

        if (result == null) {
            // On a miss, does the real request through the inherited executor; that result is not
            // added to the map, so the next call goes to the network again.
            result = super.doRequest(url, body, parameters, headers);
        }
        // A hit returns the stored object itself, so changes one caller makes to it are seen by
        // every later caller of that URL.
        return result;
    }
}
