package com.priviza.android.rumba;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;

import com.priviza.android.coreux.BaseAnimator;

/**
 * Shake -- To be used for some negative event like when there's an error somewhere in a form.
 * Wobbles the view back and forth to catch attention.
 */
public class Shake extends BaseAnimator {

    @Override
    public Object onCreateAnimator(ViewGroup root, View target, int index) {
        // From an unrotated view, the cycle swings rotation between 45 and -45 degrees four times
        // and ends back at the starting angle.
        return target.animate().rotation(45.0f).setInterpolator(new CycleInterpolator(4.0f));
    }
}
