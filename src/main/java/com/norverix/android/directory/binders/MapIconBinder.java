/*
 * Looks up the current row's "id" and "hzType" through the "data_search" graph client. Once the
 * asynchronous query returns, the view pops in with a scale animation if a node exists, and is
 * hidden if not.
 */
package com.norverix.android.directory.binders;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.animation.ScaleAnimation;

import com.priviza.android.bind.Binder;
import com.priviza.android.content.AsyncOperation;
import com.priviza.android.content.AsyncQuery;
import com.priviza.android.cursor.BasicReader;
import com.priviza.android.model.ViewInfo;
import com.priviza.android.util.CursorUtil;
import com.norverix.android.maps.graph.GraphRestClient;

public class MapIconBinder implements Binder<View> {

    @Override
    public boolean onBind(final View view, final ViewInfo viewInfo, final Cursor cursor) {
        GraphRestClient client = new GraphRestClient(view.getContext(), "data_search");
        // Both values come from the row being bound; the lookup URI is built from them.
        Uri uri = client.getNodeByHZId(CursorUtil.getValue("id", cursor), CursorUtil.getValue("hzType", cursor));

        AsyncQuery<BasicReader> query = new AsyncQuery<BasicReader>(view.getContext(), uri);
        query.query(new AsyncOperation.ResultListener<BasicReader>() {
            @Override
            public void onResult(BasicReader reader) {
                // The reader is rewound before moveToNext, so the check reports whether the result
                // has at least one row.
                reader.reset();
                if (reader.moveToNext()) {
                    // Grows from zero to full size over 400 ms; the pivot values 45, 45 are
                    // absolute pixels from the view's top-left corner.
                    ScaleAnimation anim = new ScaleAnimation(0f, 1f, 0f, 1f, 45, 45);
                    anim.setDuration(400L);
                    view.startAnimation(anim);
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        });

        return false;
    }

}
