package com.priviza.android.animate;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.coreux.BaseAnimator;

/**
 * Returns a 500 ms animator sliding the view from zero translation to one parent width left. It
 * has no effect until the caller starts it.
 */
public class ExitLeft extends BaseAnimator {

	@Override
	public Object onCreateAnimator(ViewGroup parent, View target, int duration) {
		final ObjectAnimator exit = ObjectAnimator.ofFloat(target, "translationX", 0, -parent.getWidth());
		exit.setDuration(500);
		return exit;
	}

}
