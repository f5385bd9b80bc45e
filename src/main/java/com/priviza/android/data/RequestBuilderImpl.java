/*
 * Accumulates a Request by mutating the one Request instance held in a field: headers, parameters
 * and path pieces are written straight into it, and build() adds the paging parameters before
 * returning that same instance. The "page_number" and "page_size" entries of keyAdapters name the
 * paging query parameters, so with the default empty map no paging parameters are added. Modifiers
 * are only stored and handed back here for callers to apply.
 */
package com.priviza.android.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.priviza.android.script.VariableUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Builds a {@link Request} instance using {@link RequestBuilder} APIs.
 */
public class RequestBuilderImpl implements RequestBuilder {

    private Collection<RequestModifier> modifiers;
    private boolean isMultiplier;
    private int pageNumber;
    private int size;
    private Request request = new Request();
    private Map<String, String> keyAdapters = Collections.emptyMap();

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public Map<String, String> getKeyAdapters() {
        return keyAdapters;
    }

    public void setKeyAdapters(Map<String, String> keyAdapters) {
        this.keyAdapters = keyAdapters;
    }

    public void setModifiers(Collection<RequestModifier> modifiers) {
        this.modifiers = modifiers;
    }

    public boolean isMultiplier() {
        return isMultiplier;
    }

    public void setMultiplier(boolean multiplier) {
        isMultiplier = multiplier;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public void addHeader(String key, String value) {
        request.headers.put(key, value);
    }

    @Override
    public void addParameter(String key, String value) {
        // Null or empty values are dropped, so a key is never added without a value; build() also
        // goes through this check.
        if (!TextUtils.isEmpty(value)) {
            request.parameters.put(key, value);
        }
    }

    @Override
    public void appendToPath(String value) {
        // Each call adds a leading slash, so appending "a" then "b" to a base url gives base/a/b.
        request.url.append("/").append(value);
    }

    @Override
    public List<String> getVariables() {
        return VariableUtil.getVariables(request.getUrl());
    }

    @Override
    public String getUrl() {
        return request.getUrl();
    }

    @Override
    public void replaceInPath(String variableAndBraces, String value) {
        // A null value leaves the path untouched, only the first occurrence of the placeholder is
        // replaced, and a placeholder that is not in the path is ignored.
        if (value != null) {
            final int index = request.url.indexOf(variableAndBraces);
            if (index != -1) {
                request.url.replace(index, index + variableAndBraces.length(), value);
            }
        }
    }

    @Override
    public void replaceVariablesInPath(Cursor cursor) {
        request.setUrl(VariableUtil.replaceInStringV2(request.getUrl(), cursor));
    }

    @Override
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    @Override
    public void setPageSize(int pageSize) {
        // Writes the same field as setSize, so whichever is called last wins.
        this.size = pageSize;
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        request.setUrl(baseUrl);
    }

    @Override
    public Request build() {
        // In multiplier mode the stored page number is scaled by the page size in place, e.g. page
        // 3 with size 20 is sent as 60.
        if (isMultiplier) {
            pageNumber *= size;
        }
        // A missing or empty key mapping suppresses that parameter.
        final String pageNumberKey = keyAdapters.get("page_number");
        if (!TextUtils.isEmpty(pageNumberKey)) {
            addParameter(pageNumberKey, String.valueOf(pageNumber));
        }
        final String pageSizeKey = keyAdapters.get("page_size");
        if (!TextUtils.isEmpty(pageSizeKey)) {
            addParameter(pageSizeKey, String.valueOf(size));
        }
        return request;
    }

    @Override
    public void addAllParameters(Map<String, String> parameters) {
        request.parameters.putAll(parameters);
    }

    @Override
    public void addAllHeaders(Map<String, String> headers) {
        request.headers.putAll(headers);
    }

    @Override
    public Collection<RequestModifier> getModifiers() {
        return modifiers;
    }
}
