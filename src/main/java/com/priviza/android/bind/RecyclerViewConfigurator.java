/*
 * Hook configuring a RecyclerView from result cursor, cell info, parameters cursor, orientation,
 * saved state and form submitter.
 */
package com.priviza.android.bind;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.priviza.android.form.FormSubmitter;
import com.priviza.android.model.Page;

public interface RecyclerViewConfigurator {
    void onConfigure(RecyclerView recyclerView, Cursor result, Page.CellsInfo info,
                     Cursor parameters, int orientation, Bundle state, FormSubmitter submitter);
}
