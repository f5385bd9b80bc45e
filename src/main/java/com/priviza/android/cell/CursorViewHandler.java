/*
 * Contract for adapters that attach to a view of type T and show cursor rows: check the view with
 * canHandleView, set it up, initialize the cells, then swap cursors in.
 */
package com.priviza.android.cell;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.priviza.android.model.Page;

import java.util.Map;

public interface CursorViewHandler<T extends View> {
    boolean canHandleView(View parent);
    boolean setupView(T parent);
    void initialize(Context context, Bundle extras, Page.CellsInfo cellsInfo);
    void swapCursor(Cursor newCursor);
    int getItemCount();
    void swapCursor(Cursor query, Map<String, ?> objectMap);
}
