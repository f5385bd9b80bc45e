/*
 * Pop sets the target to 70% scale, then returns a property animation back to full size whose
 * overshoot briefly grows it past 100%. The returned object is not an Animator, so Rumba.animate
 * does not start it; it starts on its own.
 */
package com.priviza.android.rumba;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.priviza.android.coreux.BaseAnimator;

public class Pop extends BaseAnimator {

    @Override
    public Object onCreateAnimator(ViewGroup root, View target, int index) {
        target.setScaleX(0.7f);
        target.setScaleY(0.7f);
        return target.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setInterpolator(new OvershootInterpolator());
    }
}
