/*
 * The set runs scaleX and scaleY together for 500 ms with linear timing. Its duration and
 * interpolator override the children's, so each axis goes from 1 to 1.2 in 250 ms and back in 250
 * ms.
 */
package com.priviza.android.animate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.priviza.android.coreux.BaseAnimator;

/**
 * Makes a view pulse by scaling it up and back down on both axes.
 */
public class Pulse extends BaseAnimator {

	@Override
	public Object onCreateAnimator(ViewGroup parent, View target, int duration) {
		ObjectAnimator x = ObjectAnimator.ofFloat(target, "scaleX", 1, 1.2f, 1);
		ObjectAnimator y = ObjectAnimator.ofFloat(target, "scaleY", 1, 1.2f, 1);
		final AnimatorSet ret = new AnimatorSet();
		ret.playTogether(x, y);
		ret.setDuration(500);
		ret.setInterpolator(new LinearInterpolator());
		return ret;
	}

}
