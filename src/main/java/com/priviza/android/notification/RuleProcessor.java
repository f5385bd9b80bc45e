/*
 * Declares a check of whether a push model passes a rule string.
 */
package com.priviza.android.notification;

import android.content.Context;

public interface RuleProcessor {

    boolean isAccepted(Context context, PushModel model, String rule);

}
