package com.priviza.android.data;

import com.priviza.android.net.DataAccessor;

import java.util.HashMap;
import java.util.Map;

/**
 * A request as built by {@link RequestBuilderImpl}: the URL, its parameters and headers, and an
 * optional body.
 */
public class Request {

    final StringBuilder url = new StringBuilder();
    final Map<String, String> parameters = new HashMap<>();
    final Map<String, String> headers = new HashMap<>();

    public String getUrl() {
        return url.toString();
    }

    public void setUrl(String url) {
        this.url.setLength(0);
        this.url.append(url);
    }

    /**
     * The live map: changes to it change this request.
     */
    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * The live map: changes to it change this request.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * No builder call sets a body, so requests go out without one.
     */
    public DataAccessor getBody() {
        return null;
    }
}
