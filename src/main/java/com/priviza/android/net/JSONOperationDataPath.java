/*
 * Chains JSONOperation nodes into a path, each new child becoming the next operation of the
 * current one. validateCurrent erases an incomplete current node. Otherwise the last validated
 * node's object flag decides whether the result is an array, and the dynamic flag stays true once
 * any node is dynamic. getRoot copies both flags onto the root each time it returns it.
 */
package com.priviza.android.net;

import com.priviza.android.util.DataPath;
import com.priviza.android.util.JSONOperation;

public class JSONOperationDataPath extends DataPath<JSONOperation> {
    private boolean isReturnTypeJSONArray = false, isDynamic = false;

    @Override
    public JSONOperation instantiate() {
        return new JSONOperation();
    }

    @Override
    public void forciblyAdopt(JSONOperation current, JSONOperation child) {
        current.setNextOperation(child);
    }

    @Override
    public JSONOperation getRoot() {
        JSONOperation root = super.getRoot();

        if (root != null) {
            root.setDynamic(isDynamic);
            root.setReturnTypeJSONArray(isReturnTypeJSONArray);
        }

        return root;
    }

    @Override
    public void validateCurrent() {
        JSONOperation current = this.current;
        if (current != null) {
            if (current.isIncomplete()) {
                // eliminate
                eraseCurrent();
            } else {
                isReturnTypeJSONArray = !current.isObject();

                if (!isDynamic) {
                    isDynamic = current.isDynamic();
                }
            }
        }

    }

}
