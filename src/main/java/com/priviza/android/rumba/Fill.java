/*
 * Fill runs as a BaseAnimator but starts its effects itself and returns no animator. It hides the
 * target's siblings, widens it to the parent's width, shifts it right by half the parent's width
 * and animates it back, and for a TextView animates the left padding so the text stays centred.
 */
package com.priviza.android.rumba;

import android.animation.ObjectAnimator;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priviza.android.coreux.BaseAnimator;

/**
 * Fill -- Expands the view horizontally so that it fills the parent view and hides its siblings.
 * For a TextView the left padding is animated so the text stays centred while the view grows.
 */
public class Fill extends BaseAnimator {

    /**
     * Returning null means the caller gets nothing to start or cancel; all animation is already
     * running.
     */
    @Override
    public Object onCreateAnimator(ViewGroup root, View target, int index) {
        customAnimation(target);
        return null;
    }

    /**
     * requestLayout applies the new width only on the next layout pass, so animateTextPadding
     * still reads the old width of the view as its starting point.
     */
    private void customAnimation(View target) {
        setSiblingsToGone(target);
        setMyWidthToParent(target);
        setMyTranslateXToHalfWidth(target);
        animateTranslateXToZero(target);
        animateTextPadding(target);
    }

    private void animateTextPadding(View target) {
        if(target instanceof TextView) {
            TextView textView = ((TextView)target);
            textView.setGravity(Gravity.CENTER_VERTICAL);

            Paint textPaint = textView.getPaint();

            float textWidth = textPaint.measureText(String.valueOf(
                    textView.getText().toString()), 0, textView.length());

            // For example, a 200 px view with 80 px of text starts at padding 60; in a 600 px
            // parent the end padding is (600 - 80) / 2 = 260.
            int startPadding = (textView.getWidth() - (int)textWidth) / 2;
            int endPadding = ((ViewGroup)textView.getParent()).getWidth();
            endPadding = (endPadding - (int)textWidth) / 2;

            // ObjectAnimator reaches the "width" property through Padding.setWidth by name, so the
            // two must match; it runs with the default duration.
            ObjectAnimator widthAnimator = ObjectAnimator.ofInt(
                    new Padding(textView), "width",
                    startPadding, endPadding);

            widthAnimator.start();
        }
    }

    /**
     * Adapter that exposes the view's left padding as a "width" property for ObjectAnimator,
     * keeping the other three paddings.
     */
    private class Padding {
        final View view;

        Padding(View view) {
            this.view = view;
        }

        public void setWidth(int width){
            view.setPadding(width, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    private void animateTranslateXToZero(View target) {
        // The view property animation starts by itself on the next frame, with no start call.
        target.animate().translationX(0);
    }

    /**
     * For example, in a 600 px parent the view starts 300 px to the right and slides back to 0.
     */
    private void setMyTranslateXToHalfWidth(View target) {
        int halfWidth = ((ViewGroup)target.getParent()).getWidth();
        halfWidth = halfWidth / 2;
        target.setTranslationX(halfWidth);
    }

    private void setMyWidthToParent(View target) {
        ViewGroup parentView = (ViewGroup) target.getParent();
        // The parent must be a ViewGroup; the layout params are changed in place and take effect
        // on the next layout.
        target.getLayoutParams().width = parentView.getWidth();
        target.requestLayout();
    }

    private void setSiblingsToGone(View target) {
        ViewGroup parentView = (ViewGroup) target.getParent();
        // GONE takes siblings out of the layout so the target can use the full width; they are not
        // made visible again here.
        for(int i = 0; i < parentView.getChildCount(); i++) {
            View childView = parentView.getChildAt(i);
            if(childView != target) {
                childView.setVisibility(View.GONE);
            }
        }
    }
}
