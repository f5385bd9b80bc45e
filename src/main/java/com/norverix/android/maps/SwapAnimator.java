/*
 * Animates two views trading vertical places. Each view slides along Y by the on-screen distance
 * between them over the same duration, and both translations are set back to zero when the set
 * ends. Only translation changes, never layout, so the views return to their places unless the
 * caller's listener swaps their content. A call made while an earlier swap is still running is
 * ignored.
 */
package com.norverix.android.maps;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class SwapAnimator
{
    /**
     * Milliseconds, as AnimatorSet.setDuration expects.
     */
    private static final int DURATION = 300;
    /**
     * Starts as an idle, empty set so the first isRunning check passes. Each accepted call
     * replaces it with a new set.
     */
    private AnimatorSet animatorSet = new AnimatorSet();
    private int duration;

    public SwapAnimator()
    {
        duration = DURATION;
    }

    public SwapAnimator(int duration)
    {
        this.duration = duration;
    }

    /**
     * Worked example: the starting view at screen y 100 and the destination at y 400 gives the
     * starting view +300 and the destination −300. Horizontal offsets are ignored.
     */
    public void startAnimation(final View startingPoint, final View destination, Animator.AnimatorListener animatorListener)
    {
        if (!animatorSet.isRunning())
        {
            int[] startingPointLocation = new int[2];
            int[] destinationLocation = new int[2];
            startingPoint.getLocationOnScreen(startingPointLocation);
            destination.getLocationOnScreen(destinationLocation);
            ObjectAnimator startingPointAnimator = ObjectAnimator.ofFloat(startingPoint, "translationY", 0, destinationLocation[1] - startingPointLocation[1]);
            ObjectAnimator destinationPointAnimator = ObjectAnimator.ofFloat(destination, "translationY", 0, startingPointLocation[1] - destinationLocation[1]);
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(startingPointAnimator, destinationPointAnimator);
            animatorSet.setDuration(duration);
            animatorSet.addListener(animatorListener);
            animatorSet.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // Android's Animator also calls onAnimationEnd after a cancel, so the reset
                    // runs in that case too.
                    startingPoint.setTranslationY(0);
                    destination.setTranslationY(0);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {
                }
            });
            animatorSet.start();
        }
    }
}
