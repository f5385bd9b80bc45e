package com.priviza.android.animate;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.coreux.BaseAnimator;

/**
 * Returns a 500 ms animator that slides the view from one parent width left of its position back
 * to zero translation. Nothing moves until the caller starts it.
 */
public class EnterLeft extends BaseAnimator {

	@Override
	public Object onCreateAnimator(ViewGroup parent, View target, int duration) {
		final ObjectAnimator enter = ObjectAnimator.ofFloat(target, "translationX", -parent.getWidth(), 0);
		enter.setDuration(500);
		return enter;
	}

}
