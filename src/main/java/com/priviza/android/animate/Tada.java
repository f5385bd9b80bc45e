/*
 * Builds a "tada" attention animation for a view: a rotation wobble and a matching X/Y scale pulse
 * run together as one AnimatorSet of 750 ms with linear timing, so each keyframe gets an equal
 * share of the time.
 */
package com.priviza.android.animate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.priviza.android.coreux.BaseAnimator;

public class Tada extends BaseAnimator {
    private final int MAX_ROTATION = 15;
    private final int DURATION = 750;

    @Override
    public Object onCreateAnimator(ViewGroup parent, View target, int position) {

        // Swings eight times between -15 and +15 degrees, starting and ending at 0 so the view
        // comes back upright.
        ObjectAnimator rot  = ObjectAnimator.ofFloat(target, "rotation", 0, -MAX_ROTATION,
                MAX_ROTATION, -MAX_ROTATION, MAX_ROTATION, -MAX_ROTATION,
                MAX_ROTATION, -MAX_ROTATION,MAX_ROTATION, 0);

        ObjectAnimator scaleX  = ObjectAnimator.ofFloat(target, "scaleX", 1, .95F, 1.3F, 1.3F,
                1.3F, 1.3F, 1.3F, 1);

        ObjectAnimator scaleY  = ObjectAnimator.ofFloat(target, "scaleY", 1, .95F, 1.3F, 1.3F,
                1.3F, 1.3F, 1.3F, 1);

        AnimatorSet set = new AnimatorSet();
        set.setDuration(DURATION);
        set.setInterpolator(new LinearInterpolator());
        set.playTogether(scaleX, scaleY, rot);
        return set;
    }
}
