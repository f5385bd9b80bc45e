/*
 * Rumba holds two named slide providers, simple show and hide helpers, and animate, which loads an
 * animator class by name and runs it on a view. A provider is stored in a Bundle by the name
 * AnimationProviders.serialize writes, and createAnimationProviderFromBundle maps that name back
 * to the same shared instance. animateOnLayoutChange reruns animate each time layout moves or
 * resizes the view.
 */
package com.priviza.android.rumba;

import android.animation.Animator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.priviza.android.coreux.CoreUXAnimator;
import com.priviza.android.logging.Logger;

public class Rumba {

    /**
     * Entrance slides up from one parent height below, for example 1000 px in a 1000 px parent, to
     * its place in 500 ms; exit slides down by the view's own height.
     */
    static final AnimationProvider upDownProvider = new AnimationProvider() {
        @Override
        public Animation createEntranceAnimation(View view) {
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_PARENT, 1.0f,
                    Animation.ABSOLUTE, 0f);
            animation.setDuration(500);
            animation.setInterpolator(new AccelerateInterpolator());
            return animation;
        }

        @Override
        public Animation createExitAnimation(View view) {
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, view.getHeight());
            animation.setDuration(500);
            animation.setInterpolator(new AccelerateInterpolator());
            return animation;
        }

        @Override
        public Animation createAnimation(View view, boolean entering) {
            return entering ? createEntranceAnimation(view) : createExitAnimation(view);
        }
    };

    /**
     * Entrance drops in from one own height above, for example from -120 px for a 120 px view,
     * over 300 ms; exit moves up by its height.
     */
    static final AnimationProvider downUpProvider = new AnimationProvider() {
        @Override
        public Animation createEntranceAnimation(View view) {
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(300);
            animation.setInterpolator(new AccelerateInterpolator());
            return animation;
        }

        @Override
        public Animation createExitAnimation(View view) {
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0f,
                    Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1.0f);
            animation.setDuration(300);
            animation.setInterpolator(new AccelerateInterpolator());
            return animation;
        }

        @Override
        public Animation createAnimation(View view, boolean entering) {
            return entering ? createEntranceAnimation(view) : createExitAnimation(view);
        }
    };

    /**
     * Moves the view down by its current height; a view not yet laid out has height 0 and does not
     * move.
     */
    public static void hide(View view) {
        if (view != null) {
            view.animate().translationY(view.getHeight()).start();
        }
    }

    public static void show(View view) {
        if (view != null) {
            view.animate().translationY(0).start();
        }
    }

    /**
     * A null bundle or a missing or unknown name gives null, which callers must handle.
     */
    public static AnimationProvider createAnimationProviderFromBundle(Bundle bundle) {
        if (bundle != null) {
            String name = bundle.getString("rumba");
            if ("down_up".equals(name)) {
                return downUpProvider;
            } else if ("up_down".equals(name)) {
                return upDownProvider;
            }
        }

        return null;
    }

    public static void animateOnLayoutChange(View target, String animatorClassNameStr){
        // Runs the animation again whenever a later layout changes the target's bounds. Each call
        // adds another listener.
        target.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                animate(target, animatorClassNameStr);
            }
        });

        // A view already laid out is animated now; otherwise the listener starts it once layout
        // gives the view new bounds.
        if(target.getHeight() > 0){
            animate(target, animatorClassNameStr);
        }
    }

    /**
     * An empty class name or a null target does nothing. Each call builds a new animator instance,
     * and any failure, from loading the class to building the animator, is logged with one generic
     * message and swallowed.
     */
    public static void animate( View target,  String animatorClassNameStr){
        if (!TextUtils.isEmpty(animatorClassNameStr) && target != null) {
            try {
                // Short names starting with "rumba." or "animate." are resolved
                // relative to com.priviza.android.
                CoreUXAnimator coreUXAnimator;
                if (animatorClassNameStr.startsWith("rumba.") || animatorClassNameStr.startsWith("animate.")) {
                    // For example, "rumba.Pop" loads com.priviza.android.rumba.Pop. The class
                    // needs an accessible no-arg constructor.
                    coreUXAnimator = (CoreUXAnimator) Class.forName("com.priviza.android." + animatorClassNameStr).newInstance();
                } else {
                    coreUXAnimator = (CoreUXAnimator) Class.forName(animatorClassNameStr).newInstance();
                }
                // The target's parent must be a ViewGroup; otherwise the cast fails and the
                // failure is only logged.
                Object animator = coreUXAnimator.onCreateAnimator((ViewGroup) target.getParent(), target, 0);
                // Results that are not Animators, such as null from Fill or the property animation
                // from Pop, are not started here.
                if(animator instanceof Animator) {
                    ((Animator)animator).start();
                }
            } catch (Throwable throwable) {
                Logger.getGlobal().log("Rumba -- Animator cannot be created.");
            }
        }
    }

}
