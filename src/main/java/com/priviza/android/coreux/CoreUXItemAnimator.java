/*
 * RecyclerView item animator that animates nothing: each appear, disappear, persist and change
 * request is reported finished at once, so adapter changes show in their final positions
 * immediately. It also implements CoreUXAnimator with empty callbacks, a null name and no created
 * animator, so it can be used where either kind of animator is expected. setDuration is ignored.
 */
package com.priviza.android.coreux;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class CoreUXItemAnimator extends RecyclerView.ItemAnimator implements CoreUXAnimator
{
    /**
     * Returns null rather than a class name, unlike BaseAnimator.
     */
    @Override
    public String getName()
    {
        return null;
    }

    @Override
    public Object onCreateAnimator(ViewGroup decorView, View visibleView, int transit)
    {
        return null;
    }

    @Override
    public void onCreate(Context context, Bundle savedInstance)
    {

    }

    /**
     * Nothing is ever queued, because every animate method returns false, so there is no pending
     * work to run.
     */
    @Override
    public void runPendingAnimations()
    {

    }

    /**
     * No animation is ever in flight, so there is nothing to end here or in endAnimations.
     */
    @Override
    public void endAnimation(RecyclerView.ViewHolder item)
    {

    }

    @Override
    public void endAnimations()
    {

    }

    /**
     * Always false, since each holder is reported finished inside the animate call that received
     * it.
     */
    @Override
    public boolean isRunning()
    {
        return false;
    }

    /**
     * Each animate method reports its holders finished at once and returns false, telling
     * RecyclerView that no runPendingAnimations pass is needed, so item changes apply at once.
     */
    @Override
    public boolean animateAppearance(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo)
    {
        dispatchAnimationFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animateDisappearance(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo)
    {
        dispatchAnimationFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animatePersistence(RecyclerView.ViewHolder viewHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo)
    {
        dispatchAnimationFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, ItemHolderInfo preLayoutInfo, ItemHolderInfo postLayoutInfo)
    {
        dispatchAnimationFinished(oldHolder);
        // When a change reuses the same holder for old and new content, it is reported finished
        // only once.
        if (newHolder != oldHolder) {
            dispatchAnimationFinished(newHolder);
        }
        return false;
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

    }
}
