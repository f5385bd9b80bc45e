/*
 * Animates a search screen away and pops it off the back stack after the last grouped animation
 * ends. close() hides the keyboard, fades three views and shrinks the suggestions list and
 * background, registering each ViewPropertyAnimator with one shared CountingAnimatorListener. That
 * listener counts end events down and calls doOperation when none remain.
 */
package com.priviza.android.search;

import android.animation.Animator;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.EditText;

import java.util.ArrayList;

public class SearchAnimator {

    private View mBackground;
    private View mUpNavigate;
    private View mHindView;
    private EditText mInputEditText;
    private View mCloseIcon;
    private View mVoiceSearchIcon;

    View mBackgroundOverlay;
    private RecyclerView mSuggestionsRecyclerView;

    public void show() {

    }

    public void close(final FragmentActivity activity) {
        InputMethodUtil.hideKeyboard(activity);

        // Five animators are registered below, so the fifth end event empties the list and pops
        // the back stack immediately.
        CountingAnimatorListener countingAnimatorListener = new CountingAnimatorListener() {
            @Override
            public void doOperation() {
                activity.getSupportFragmentManager().popBackStackImmediate();
            }
        };

        animateAlpha(mBackgroundOverlay, 0, countingAnimatorListener);
        animateAlpha(mHindView, 0, countingAnimatorListener);
        animateAlpha(mUpNavigate, 0, countingAnimatorListener);

        // Detaching the adapter empties the suggestions list before it collapses.
        mSuggestionsRecyclerView.setAdapter(null);

        // Scale 1 by 0 keeps the list's width and collapses its height; the background below
        // shrinks on both axes.
        animateScale(mSuggestionsRecyclerView, 1, 0, countingAnimatorListener);
        animateScale(mBackground, 0, 0, countingAnimatorListener);
    }

    void animateAlpha(View viewToAnimate, float alpha, CountingAnimatorListener countingAnimatorListener) {
        // setListener(null) drops any listener left on the view's shared animator by an earlier
        // call, so a stale CountingAnimatorListener is not notified.
        ViewPropertyAnimator animator = viewToAnimate.animate().setListener(null).alpha(alpha);
        // Without a listener the animator starts at once; with one it is only registered.
        if (countingAnimatorListener == null) {
            animator.start();
        } else {
            countingAnimatorListener.add(animator);
        }
    }

    void animateScale(View targetView, float scaleX, float scaleY, CountingAnimatorListener countingAnimatorListener) {
        ViewPropertyAnimator animator = targetView.animate().scaleX(scaleX).scaleY(scaleY).setListener(null);
        if (countingAnimatorListener == null) {
            animator.start();
        } else {
            countingAnimatorListener.add(animator);
        }
    }

    void animateBackground(float alpha) {
        mBackgroundOverlay.animate().alpha(alpha).start();
    }

    class SimpleAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * add must register every animator before any of them ends; otherwise the list empties early
     * and doOperation runs before the rest finish.
     */
    abstract class CountingAnimatorListener extends SimpleAnimatorListener {
        ArrayList<ViewPropertyAnimator> animatorArrayList = new ArrayList<>();

        public void add(ViewPropertyAnimator animator) {
            animatorArrayList.add(animator);
            animator.setListener(this);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Removes index 0 whichever animator ended, since only the number left matters; for
            // example, after three adds, two ends leave one entry.
            animatorArrayList.remove(0);
            if (animatorArrayList.isEmpty()) {
                doOperation();
            }
        }

        public void start() {
            for (ViewPropertyAnimator animator : animatorArrayList) {
                animator.start();
            }
        }

        public abstract void doOperation();
    }
}
