/*
 * Registers a device with a server by sending a PUT request with a JSON description of it.
 * registerDevice puts a record of id, brand, model and SDK level under the device id, wraps it in
 * a data accessor, and hands it to a request executor from the shared factory.
 */
package com.priviza.android.notification;

import android.content.Context;
import android.os.Build;

import com.android.volley.Request;
import com.priviza.android.content.RequestExecutorFactory;
import com.priviza.android.net.JSONDataAccessor;
import com.priviza.android.net.RequestExecutor;
import com.priviza.android.script.VariableUtil;
import com.priviza.android.util.MapUtil;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleDeviceRegister implements DeviceRegister {

    /**
     * The method, host and path are not set in this class; registration needs host and path to be
     * set first.
     */
    String method;
    String host;
    String path;

    @Override
    public void registerDevice(Context context, String deviceId) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject device = new JSONObject();
            // The device object is filled after being added; the outer object holds the same
            // instance, so the body ends up as {deviceId: {id, brand, model, framework}}.
            jsonObject.put(deviceId, device);

            device.put("id", deviceId);
            device.put("brand", Build.BRAND);
            device.put("model", Build.MODEL);
            // Holds the numeric SDK level rather than a version name.
            device.put("framework", Build.VERSION.SDK_INT);

            JSONDataAccessor dataAccessor = new JSONDataAccessor(jsonObject);
            RequestExecutor executor = RequestExecutorFactory.getFactory().create(context).executor;
            executor.initialize(context);
            // The URL is host plus path, with the token variable in path replaced by the device
            // id, and the request is sent with no extra headers or parameters.
            executor.doRequest(host + VariableUtil.replaceInString(path, MapUtil.newStringMap("token", deviceId)), dataAccessor, Request.Method.PUT, Collections.emptyMap(), Collections.emptyMap());
        } catch(JSONException jsonException) {
            jsonException.printStackTrace();
        }


    }
}
