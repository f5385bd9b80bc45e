/*
 * Assembles a network request: callers add headers, parameters and path segments, set the base URL
 * and paging, then call build for a Request. PathModifier and its subclasses write into it through
 * appendToPath, addHeader and addParameter.
 */
package com.priviza.android.data;

import android.database.Cursor;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface RequestBuilder {

    void addHeader(String name, String value);

    void addAllHeaders(Map<String, String> headers);

    void addParameter(String name, String value);

    void addAllParameters(Map<String, String> parameters);

    void appendToPath(String value);

    void replaceInPath(String key, String value);

    void replaceVariablesInPath(Cursor variables);

    List<String> getVariables();

    void setBaseUrl(String baseUrl);

    String getUrl();

    void setPageSize(int size);

    void setPageNumber(int pageNumber);

    Request build();

    Collection<RequestModifier> getModifiers();
}
