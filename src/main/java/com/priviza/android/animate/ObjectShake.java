/*
 * Shakes the view horizontally by alternating 15-pixel offsets around its position, at a linear
 * pace for 750 ms.
 */
package com.priviza.android.animate;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.priviza.android.coreux.BaseAnimator;

public class ObjectShake extends BaseAnimator {
	private final int DURATION = 750;
	private final int DISTANCE = 15;
	
	@Override
	public Object onCreateAnimator(ViewGroup parent, View target, int duration) {
		// Eight keyframes make seven equal segments, so each swing takes about 107 ms of the 750
		// ms.
		final ObjectAnimator shaker = ObjectAnimator.ofFloat(target, "translationX", 0, DISTANCE, -DISTANCE, DISTANCE, -DISTANCE, DISTANCE, -DISTANCE, 0);
		shaker.setDuration(DURATION);
		shaker.setInterpolator(new LinearInterpolator());
		return shaker;
	}

}
