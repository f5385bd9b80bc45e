package com.priviza.android.animate;

import android.view.View;
import android.view.ViewGroup;

import com.priviza.android.coreux.BaseAnimator;

/**
 * Shifts the view up by its own y plus its height so it sits above its parent's top. It then
 * slides back to zero translation after 250 ms, over 100 ms.
 */
public class EnterAbove extends BaseAnimator {

	@Override
	public Object onCreateAnimator(ViewGroup parent, View target, int duration) {
		target.setTranslationY(-target.getY() - target.getHeight());
		return target.animate().setStartDelay(250).setDuration(100).translationY(0);
	}
	
}
