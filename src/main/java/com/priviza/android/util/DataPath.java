/*
 * Builds a chain of nodes one step at a time; subclasses supply node creation and the parent-child
 * link, and root records the first node once establishRoot is called.
 */
package com.priviza.android.util;

public abstract class DataPath<T> {

    protected T root;
    protected T previous;
    protected T current;

    {
        root = null;
        previous = null;
        current = null;
    }


    public abstract void validateCurrent();
    public abstract T instantiate();
    public abstract void forciblyAdopt(T prev, T current);


    public void establishRoot() {

        if (this.root == null && this.current != null) {
            this.root = this.current;
        }
    }

    /**
     * Trace: step gives A; step gives B, adopted by A; after eraseCurrent, step gives C, also
     * adopted by A, since previous still holds A.
     */
    public T step() {

        if (current == null) {

            this.current = instantiate();
            if (previous != null) {
                forciblyAdopt(previous, current);
            }
        }
        else {

            T instance = instantiate();
            forciblyAdopt(current, instance);
            previous = current;
            current = instance;
        }

        return current;
    }

    public void eraseCurrent() {
        current = null;
    }

    public T getRoot() {
        return root;
    }
}
