/*
 * Shows and hides a view with a circular reveal centred on another, source view. show grows a
 * circle from radius 0 to the target view's diagonal, and hide shrinks it back to 0, both from the
 * source's centre. The listener hears when either animation ends. Below Lollipop the visibility
 * just changes, with no animation and no listener call. The showing flag records the last
 * requested state, which toggle flips.
 */
package com.priviza.android.coreux;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

public class CircularReveal
{

    public interface Listener
    {

        void onComplete(boolean show);

    }

    private final View view;

    private final View source;

    private Listener listener;

    /**
     * Set as soon as show or hide is called, not when its animation ends.
     */
    private boolean showing;

    public CircularReveal(final View view, final View source)
    {
        this.view = view;
        this.source = source;
    }

    public void toggle()
    {
        // Flipping first and then calling show or hide keeps the flag and the request in step;
        // both methods set it again to the same value.
        showing = !showing;

        if (showing)
        {
            show();
        }
        else
        {
            hide();
        }
    }

    public void show()
    {
        showing = true;

        // ViewAnimationUtils.createCircularReveal exists only from Lollipop on, so older devices
        // get an immediate visibility change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            view.setVisibility(View.VISIBLE);
        }
        else
        {
            final int x = getCenterX();
            final int y = getCenterY();
            final float startRadius = 0f;
            // A circle as wide as the view's diagonal covers the whole view from any centre inside
            // it, e.g. a 300 by 400 view gives a radius of 500.
            final float endRadius = (float) Math.hypot(view.getWidth(), view.getHeight());

            final Animator anim = ViewAnimationUtils.createCircularReveal(view, x, y, startRadius, endRadius);
            anim.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    if (listener != null)
                    {
                        listener.onComplete(true);
                    }
                }
            });
            // The view is made visible before the animation starts so that the growing circle is
            // drawn.
            view.setVisibility(View.VISIBLE);
            anim.start();
        }
    }

    private int getCenterY()
    {
        // Centre of the source in its parent's coordinates. The half size uses integer division,
        // e.g. y 100 and height 51 give 125.
        return (int) (source.getY() + (source.getHeight() / 2));
    }

    private int getCenterX()
    {
        return (int) (source.getX() + (source.getWidth() / 2));
    }

    public void hide()
    {
        showing = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            view.setVisibility(View.GONE);
        }
        else
        {
            final int cx = getCenterX();
            final int cy = getCenterY();
            final float initialRadius = (float) Math.hypot(view.getWidth(), view.getHeight());

            final Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, initialRadius, 0);
            anim.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    // The animated hide uses INVISIBLE, which keeps the view's layout space,
                    // whereas the pre-Lollipop path uses GONE.
                    view.setVisibility(View.INVISIBLE);
                    view.invalidate();
                    if (listener != null)
                    {
                        listener.onComplete(false);
                    }
                }
            });
            anim.start();
        }
    }

    private double getWidth()
    {
        return source.getWidth();
    }

    private double getHeight()
    {
        return source.getHeight();
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    public boolean isShowing()
    {
        return this.showing;
    }
}
