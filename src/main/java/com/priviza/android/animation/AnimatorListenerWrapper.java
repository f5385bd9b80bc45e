/*
 * Fans each animator callback out to several listeners, so one Animator can report to all of them
 * through its single listener slot.
 */
package com.priviza.android.animation;

import android.animation.Animator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wraps animation listeners and calls them in sequence.
 */
public class AnimatorListenerWrapper implements Animator.AnimatorListener {

    /**
     * Listeners are called in the order they were added, constructor arguments first and then each
     * add call; a listener that throws stops the ones after it.
     */
    private List<Animator.AnimatorListener> listeners = new ArrayList<>();


    public AnimatorListenerWrapper(Animator.AnimatorListener ... listeners) {
        this.listeners.addAll(Arrays.asList(listeners));
    }

    @Override
    public void onAnimationStart(Animator animation) {
        for(Animator.AnimatorListener listener : listeners) {
            listener.onAnimationStart(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        for(Animator.AnimatorListener listener : listeners) {
            listener.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        for(Animator.AnimatorListener listener : listeners) {
            listener.onAnimationCancel(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        for(Animator.AnimatorListener listener : listeners) {
            listener.onAnimationRepeat(animation);
        }
    }

    /**
     * Appends to the end of the call order; adding the same listener twice makes it run twice.
     */
    public void add(Animator.AnimatorListener listener) {
        listeners.add(listener);
    }
}
