/*
 * Describes a custom form input that can be supplied as an activity Intent, a Fragment or a View,
 * and getType reports which one using the three TYPE constants.
 */
package com.priviza.android.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

public interface CustomInputDelegate
{
    int TYPE_ACTIVITY = 0x00000000;
    int TYPE_FRAGMENT = 0x00000001;
    int TYPE_VIEW     = 0x00000002;

    int getType();

    Fragment onCreateFragment(Context context);

    Intent onCreateIntent(Activity context, FieldInput input);

    View onCreateView(Context context);

}
