/*
 * Callbacks for a RecyclerView whose adapter content changed, and for load start.
 */
package com.priviza.android.bind;

import android.support.v7.widget.RecyclerView;

public interface OnContentChangeListener {
    void onContentChanged(RecyclerView recyclerView, RecyclerView.Adapter adapter);

    void onStartLoad();
}
