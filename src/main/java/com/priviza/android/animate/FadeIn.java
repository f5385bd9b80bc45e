package com.priviza.android.animate;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.coreux.BaseAnimator;

public class FadeIn extends BaseAnimator {

	@Override
	public Object onCreateAnimator(ViewGroup parent, View target, int duration) {
		// Fades from transparent to opaque in place; an ObjectAnimator, so FadeInLeft can combine it.
		final ObjectAnimator fade = ObjectAnimator.ofFloat(target, "alpha", 0, 1);
		fade.setDuration(500);
		return fade;
	}

}
