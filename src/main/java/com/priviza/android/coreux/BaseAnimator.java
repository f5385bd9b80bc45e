/*
 * No-op base for CoreUXAnimator. Every callback does nothing, and onCreateAnimator returns null,
 * so no animator is created. The name is the runtime class's simple name, so subclasses get a
 * distinct name without overriding it. Subclasses override only the callbacks they need and read
 * the stored duration through getDuration.
 */
package com.priviza.android.coreux;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

public class BaseAnimator implements CoreUXAnimator
{

    /**
     * Holds the last value passed to setDuration; 0 until set.
     */
    private long duration;

    @Override
    public String getName()
    {
        return getClass().getSimpleName();
    }

    @Override
    public Object onCreateAnimator(ViewGroup decorView, View view, int transit)
    {
        return null;
    }

    @Override
    public void onCreate(Context context, Bundle bundle)
    {

    }

    @Override
    public void onAnimationStart(View decorView, int transit, Animator animator)
    {

    }

    @Override
    public void onAnimationEnd(View decorView, int transit, Animator animator)
    {

    }

    @Override
    public void onAnimationCancel(View decorView, int transit, Animator animator)
    {

    }

    @Override
    public void onAnimationRepeat(View decorView, int transit, Animator animator)
    {

    }

    @Override
    public void setDuration(long duration)
    {
        this.duration = duration;
    }

    protected void playTogether(int ...views)
    {
    }

    public long getDuration()
    {
        return duration;
    }
}
