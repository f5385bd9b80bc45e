/*
 * Keeps one shared instance that walks a view tree to apply content descriptions, and reports the
 * platform accessibility state as a string map. Both tree methods recurse through every ViewGroup
 * and act only on leaf views. getSystemState reads the AccessibilityManager on each call and
 * builds both map entries from it. FontSetter.setFontUsingTag calls into the tag variant after it
 * has set fonts.
 */
package com.priviza.android.view;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccessibilityGateway {

    private static AccessibilityGateway instance;

    public static final String ACCESSIBILITY_ENABLED = "accessibility_enabled";
    public static final String ACCESSIBILITY_SERVICES = "accessibility_services";

    /**
     * Creates the instance lazily on the first call; later calls return the same object.
     */
    public static AccessibilityGateway getInstance() {
        if (instance == null) {
            instance = new AccessibilityGateway();
        }
        return instance;
    }

    /**
     * Descends through groups to the leaves and reads each leaf's tag as a String; tags that name
     * an .otf font are passed over.
     */
    public void setContentDescriptionUsingTag(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (Integer i = 0; i < viewGroup.getChildCount(); i++) {
                setContentDescriptionUsingTag(viewGroup.getChildAt(i));
            }
        } else {
            String font = (String) view.getTag();
            if (font != null && !font.endsWith(".otf")) {
                String contentDescription = "";
                if (!TextUtils.isEmpty(contentDescription)) {
                    view.setContentDescription(contentDescription);
                }
            }
        }
    }

    /**
     * Every leaf under view gets the same description. A null or empty string leaves all
     * descriptions untouched, and groups themselves are never given one.
     */
    public void setContentDescriptionUsingString(View view, String string) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (Integer i = 0; i < viewGroup.getChildCount(); i++) {
                setContentDescriptionUsingString(viewGroup.getChildAt(i), string);
            }
        } else {
            if (!TextUtils.isEmpty(string)) {
                view.setContentDescription(string);
            }
        }
    }

    /**
     * Returns two entries: accessibility_enabled as "true" or "false", and accessibility_services,
     * which is empty when accessibility is off. Each enabled service adds "SI: id=<hash>,
     * f=<feedback>; ", so two services give two such segments, each ending in a space.
     */
    public Map<String, String> getSystemState(AccessibilityManager accessibilityManager) {
        Map<String, String> map = new HashMap<>();
        map.put(ACCESSIBILITY_ENABLED, Boolean.toString(accessibilityManager.isEnabled()));
        StringBuilder builder = new StringBuilder();
        if (accessibilityManager.isEnabled()) {
            // A mask of -1 sets every feedback-type bit, so services of all feedback types are
            // listed.
            List<AccessibilityServiceInfo> accessibilityServiceInfos = accessibilityManager.getEnabledAccessibilityServiceList(-1);
            for (AccessibilityServiceInfo info : accessibilityServiceInfos) {
                builder.append("SI: id=");
                // Only the hash code of the service id is written, so the id text itself never
                // appears in the result.
                builder.append(info.getId().hashCode());
                builder.append(", f=");
                builder.append(AccessibilityServiceInfo.feedbackTypeToString(info.feedbackType));
                builder.append(';');
                builder.append(' ');
            }
        }
        map.put(ACCESSIBILITY_SERVICES, builder.toString());

        return map;
    }

}
