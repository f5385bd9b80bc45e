/*
 * Sets the link caption from the "label" column of row 0: exactly "Buy Tickets" keeps that text,
 * and any other non-empty label shows "Website".
 */
package com.norverix.android.directory.binders;

import android.database.Cursor;
import android.text.TextUtils;
import android.widget.TextView;

import com.priviza.android.bind.Binder;
import com.priviza.android.cursor.BasicReader;
import com.priviza.android.model.ViewInfo;

public class WebsiteBinder implements Binder<TextView> {

    @Override
    public boolean onBind(TextView view, ViewInfo viewInfo, Cursor cursor) {
        BasicReader reader = new BasicReader(cursor);
        // Always reads the first row, whatever row the cursor was on.
        reader.moveToPosition(0);
        if (!TextUtils.isEmpty(reader.get("label"))){
            // matches requires the whole label to equal "Buy Tickets"; an empty label leaves the
            // text unchanged.
            if(reader.get("label").matches("Buy Tickets")){
                view.setText("Buy Tickets");
            } else {
                view.setText("Website");
            }
        }
        return false;
    }

}
