package com.priviza.android.animate;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.coreux.BaseAnimator;

/**
 * Plays EnterLeft's slide and FadeIn's animator together in one 500 ms AnimatorSet. Each must
 * return an ObjectAnimator, or its cast throws ClassCastException.
 */
public class FadeInLeft extends BaseAnimator {

	@Override
	public Object onCreateAnimator(ViewGroup parent, View target, int duration) {
		final AnimatorSet ret = new AnimatorSet();
		ret.playTogether(
				(ObjectAnimator) new EnterLeft().onCreateAnimator(parent, target, duration),
				(ObjectAnimator) new FadeIn().onCreateAnimator(parent, target, duration)
		);
		ret.setDuration(500);
		return ret;
	}

}
