/*
 * Implements the rule check by accepting everything: isAccepted returns true whatever the context,
 * model or rule.
 */
package com.priviza.android.notification;

import android.content.Context;

public class RuleProcessorImpl implements RuleProcessor {

    /**
     * An example rule combining user properties, app and device fields, comparisons, AND/OR and a
     * matches pattern.
     */
    String sample = "UserProperty('gender') = 'male' AND UserProperty('age') > 15 OR app_version < 5 AND UpperCase(device_manufacturer) matches '%SAMSUNG%'";

    @Override
    public boolean isAccepted(Context context, PushModel model, String rule) {
        //stub logic
        return true;
    }

}
