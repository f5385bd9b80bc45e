/*
 * Contract for animators that build a transition animator for a decor view and receive its
 * lifecycle callbacks along with the decor view and transit code. onCreateAnimator returns a plain
 * Object, leaving the concrete type to the implementation, and onCreate receives the context and
 * saved state.
 */
package com.priviza.android.coreux;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public interface CoreUXAnimator
{

    public String getName();

    public Object onCreateAnimator(ViewGroup decorView, View visibleView, int transit);

    public void onCreate(Context context, Bundle savedInstance);

    public void onAnimationStart(View decorView, int transit, Animator animator);

    public void onAnimationEnd(View decorView, int transit, Animator animator);

    public void onAnimationCancel(View decorView, int transit, Animator animator);

    public void onAnimationRepeat(View decorView, int transit, Animator animator);

    public void setDuration(long duration);
}
