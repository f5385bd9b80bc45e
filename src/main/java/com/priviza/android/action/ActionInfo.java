/*
 * Holds the configuration for one action, or for a group of keyed child configurations, and builds
 * the live Action from it. For a group, createAction asks ActionFactory to build one, which
 * recurses into each child's createAction. For a single action, it passes uri as the event string,
 * cls as the class name, eventId as the analytics id and itself as the extra object. Host and
 * modifier settings reach the action only after ActionFactory has finished its setup callbacks.
 */
package com.priviza.android.action;

import android.content.Context;
import android.os.Bundle;

import com.priviza.android.data.RequestModifier;
import com.priviza.android.util.Alias;

import java.util.List;
import java.util.Map;

public class ActionInfo {

    /**
     * Several fields are package-private, so code in this package may set them without going
     * through the setters.
     */
    String uri;
    String cls;
    Bundle bundle;
    String publish;
    private List<RequestModifier> modifiers;
    private String host;

    String eventId;

    private boolean ignoreIfNotNew;
    private boolean switchOnMethod;

    private boolean isGroup;

    /**
     * Children by key; read only when isGroup is true.
     */
    private Map<Object, ActionInfo> actions;

    private List<Alias> publishFields;

    public List<Alias> getPublishFields() {
        return publishFields;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getCls() {
        return cls;
    }

    public void setCls(String cls) {
        this.cls = cls;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getPublish() {
        return publish;
    }

    public void setPublish(String publish) {
        this.publish = publish;
    }

    public List<RequestModifier> getModifiers() {
        return modifiers;
    }

    public void setModifiers(List<RequestModifier> modifiers) {
        this.modifiers = modifiers;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Each call builds a fresh action. For a group, the child map must be set first. A group
     * carries eventId as its own analytics id and ignores uri, cls, bundle and host.
     */
    public Action createAction(Context context) {
        Action action;

        if (isGroup) {
            ActionGroup group = ActionFactory.createGroup(context, actions);
            action = group;

            group.setIgnoreIfNotNew(ignoreIfNotNew);
            group.setAnalyticsId(eventId);
            group.setSwitchOnMethod(switchOnMethod);

        } else {

            action = ActionFactory.createAction(context, uri, cls, eventId, bundle, this.publishFields, this);

            // HostAware actions get host and modifiers only after creation, so their setup
            // callbacks run before these values are known.
            if (action instanceof HostAware) {
                ((HostAware) action).setHost(getHost(), getModifiers());
            }

        }

        return action;
    }

    /**
     * Sets both values at once; the single-argument setHost leaves the modifiers as they were.
     */
    public void setHost(String host, List<RequestModifier> modifiers) {
        this.host = host;
        this.modifiers = modifiers;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String id) {
        eventId = id;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public void setIgnoreIfNotNew(boolean ignore) {
        ignoreIfNotNew = ignore;
    }

    public void setSwitchOnMethod(boolean switchOnMethod) {
        this.switchOnMethod = switchOnMethod;
    }

    public void setActions(Map<Object, ActionInfo> actions) {
        this.actions = actions;
    }

    public void setPublishedFields(List<Alias> publishFields) {
        this.publishFields = publishFields;
    }

}
