package com.priviza.android.action;

import com.priviza.android.data.RequestModifier;

import java.util.List;

/**
 * Implemented by an {@link Action} that needs the host and the request modifiers.
 */
public interface HostAware {
    /**
     * Receives the host and the request modifiers to use with it.
     */
    void setHost(String host, List<RequestModifier> requestModifiers);
}
