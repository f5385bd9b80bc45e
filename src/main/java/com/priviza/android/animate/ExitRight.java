package com.priviza.android.animate;

import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.coreux.BaseAnimator;

/**
 * Clears horizontal translation, then animates the view's x to the right edge of its own parent,
 * not the parent argument, over 500 ms.
 */
public class ExitRight extends BaseAnimator {

	@Override
	public Object onCreateAnimator(ViewGroup parent, View target, int duration) {
		final int dest = ((View)target.getParent()).getRight();
		target.setTranslationX(0);
		return target.animate().setDuration(500).x(dest);
	}

}
