/*
 * A layout that switches among Case sub-layouts. setState evaluates the condition against named
 * cursors and takes the Case it returns. It rebuilds the view infos from the common bindings plus
 * that case's own, then transitions the root view to the case's scene. The condition, root view
 * and common bindings must be set before setState. Each Case registers itself as a match result
 * through setIsClause and builds its scene from its layout id.
 */
package com.priviza.android.bind;

import android.database.Cursor;
import android.support.transition.ChangeBounds;
import android.support.transition.Scene;
import android.support.transition.TransitionManager;
import android.support.transition.TransitionSet;
import android.view.ViewGroup;

import com.priviza.android.model.ViewInfo;
import com.priviza.android.script.Evaluator;

import java.util.List;
import java.util.Map;

public class ConditionalLayout extends Layout {
    private Evaluator condition;
    private ViewGroup rootView;
    private List<ViewInfo> commonBinding;
    private Runnable transitionAction;

    public ViewGroup getRootView() {
        return rootView;
    }

    public void setRootView(ViewGroup rootView) {
        this.rootView = rootView;
    }

    public Evaluator getCondition() {
        return condition;
    }

    public void setCondition(Evaluator condition) {
        this.condition = condition;
    }

    public void setCommonBindings(List<ViewInfo> commonBindings) {
        this.commonBinding = commonBindings;
        viewInfos.clear();
        viewInfos.addAll(commonBinding);
    }

    @Override
    public void setState(Map<String, Cursor> cursors) {
        // The evaluator must return a Case, or the cast fails. The submitter is reset so form
        // state from the previous case does not carry over.
        Case selected = (Case) condition.evaluateWithParametersFromCursors(cursors);
        if (submitter != null) {
            submitter.reset();
        }
        viewInfos.clear();
        viewInfos.addAll(commonBinding);
        // Entries shared with the case are removed and re-added so they appear once and last. For
        // example, common [a, b] with case [b, c] gives [a, b, c].
        viewInfos.removeAll(selected.viewInfos);
        viewInfos.addAll(selected.viewInfos);
        transitionToNewScene(selected.getScene(rootView));
    }

    private void transitionToNewScene(Scene newScene) {
        TransitionSet transitionSet = new TransitionSet();
        // A single ChangeBounds transition animates the bounds changes between the old and new
        // scene.
        transitionSet.setOrdering(TransitionSet.ORDERING_SEQUENTIAL);
        transitionSet.addTransition(new ChangeBounds());
        TransitionManager.go(newScene, transitionSet);
    }

    public List<ViewInfo> getCommonBinding() {
        return commonBinding;
    }

    public void setCommonBinding(List<ViewInfo> commonBinding) {
        // Unlike setCommonBindings, this does not refresh viewInfos, so the change shows only at
        // the next setState.
        this.commonBinding = commonBinding;
    }

    public Runnable getTransitionAction() {
        return transitionAction;
    }

    public void setTransitionAction(Runnable transitionAction) {
        this.transitionAction = transitionAction;
    }

    public class Case extends Layout {
        private Evaluator.Match match;

        Scene getScene(ViewGroup root) {
            // The scene is cached per root and layout id by the transition library. The outer
            // layout's transition action runs when the scene is entered.
            Scene scene = Scene.getSceneForLayout(root, getId(), root.getContext());
            if (transitionAction != null) {
                scene.setEnterAction(transitionAction);
            }
            return scene;
        }

        public Evaluator.Match setIsClause(String value) {
            // Ties the clause value to this Case, so a matching evaluation returns this layout.
            match = new Evaluator.ReturnOperation<>(value, this);
            return match;
        }
    }
}
