/*
 * Animates translationY from 0 up by half the view's height, then to 1, over 500 ms with a bounce
 * interpolator. Integer division means a 101-pixel view rises 50.
 */
package com.priviza.android.animate;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;

import com.priviza.android.coreux.BaseAnimator;

public class Bounce extends BaseAnimator {

	@Override
	public Object onCreateAnimator(ViewGroup parent, View target, int duration) {
		final ObjectAnimator bound = ObjectAnimator.ofFloat(target, "translationY", 0, -target.getHeight() / 2, 1);
		bound.setInterpolator(new BounceInterpolator());
		bound.setDuration(500);
		return bound;
	}
	
}
