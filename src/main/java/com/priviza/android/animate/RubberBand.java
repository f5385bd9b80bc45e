package com.priviza.android.animate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.coreux.BaseAnimator;

/**
 * Plays opposed scale keyframes on both axes together for 1000 ms. X goes to 1.5 as Y goes to 0.5,
 * then the reverse, then 1.25 against 0.75, before both return to 1.
 */
public class RubberBand extends BaseAnimator {

	@Override
	public Object onCreateAnimator(ViewGroup parent, View target, int duration) {

        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, 1.50f, 0.5f, 1.25f, 1.0f);
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, 0.5f, 1.50f, 0.75f, 1.0f);

		final AnimatorSet ret = new AnimatorSet();
		ret.playTogether(scaleXAnim, scaleYAnim);
		ret.setDuration(1000);
		return ret;
	}

}
