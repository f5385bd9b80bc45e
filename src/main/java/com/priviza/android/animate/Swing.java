package com.priviza.android.animate;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.priviza.android.coreux.BaseAnimator;

/**
 * Rotates the view in a decaying swing at a linear pace for 750 ms.
 */
public class Swing extends BaseAnimator {
	private final int DURATION = 750;
	private final int MAX_ROTATION = 35;
	
	@Override
	public Object onCreateAnimator(ViewGroup parent, View target, int duration) {
		// Integer division turns 35 into -17, 8, -4 and 2 degrees, so the seven keyframes make six
		// 125 ms segments ending at 0.
		ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", 0, MAX_ROTATION, -MAX_ROTATION/2, MAX_ROTATION/4, -MAX_ROTATION/8, MAX_ROTATION/16, 0);
		animator.setDuration(DURATION);
		animator.setInterpolator(new LinearInterpolator());
		return animator;
	}

}
