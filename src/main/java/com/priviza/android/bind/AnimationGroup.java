/*
 * Keeps ViewInfo elements sorted by their order value. On animate, it asks the configured
 * CoreUXAnimator for one animator per element's view and starts every returned Animator together
 * in one AnimatorSet. setAnimation must be called before animate, since animate dereferences the
 * animator for each element.
 */
package com.priviza.android.bind;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import com.priviza.android.coreux.CoreUXAnimator;
import com.priviza.android.model.ViewInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A group of elements to be animated together
 */
public class AnimationGroup {
    public final List<ViewInfo> elements = new ArrayList<>();
    private CoreUXAnimator animation;

    public void setAnimation(CoreUXAnimator animation) {
        this.animation = animation;
    }

    void animate(ViewGroup parent, Map<ViewInfo, View> viewMap) {
        AnimatorSet set = new AnimatorSet();

        AnimatorSet.Builder builder = null;
        for (ViewInfo element : elements) {
            // An element absent from viewMap passes a null view to the animator.
            Object platformAnimation = animation.onCreateAnimator(parent, viewMap.get(element), element.order);
            if (platformAnimation instanceof Animator) {
                // The first Animator anchors the builder through play, and each later one joins
                // through with, so all start at once.
                if (builder == null) {
                    builder = set.play((Animator) platformAnimation);
                } else {
                    builder.with((Animator) platformAnimation);
                }
            } else if (platformAnimation instanceof ViewPropertyAnimator) {
                // ViewPropertyAnimator results are not added to the set.
            }
        }

        set.start();
    }

    public void addElement(ViewInfo element) {
        elements.add(element);
        // Re-sorting after each add keeps ascending order; Collections.sort is stable, so equal
        // orders keep insertion order.
        Collections.sort(elements, (o1, o2) -> o1.order - o2.order);

    }
}
