/*
 * Runs the asynchronous request of AsyncAction and then reports the outcome in an alert dialog
 * built from the creation bundle. Title, message and button labels are each looked up first under
 * a -fail or -success key, then under the shared key, with 0 from getInt meaning unset. Failure
 * messages may instead come from a dotted path into the stored response. Success messages may come
 * from a literal template whose variables are filled from the result. Cancelling the dialog calls
 * onFailure with nulls.
 */
package com.priviza.android.action;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.priviza.android.net.DataAccessor;
import com.priviza.android.script.VariableUtil;
import com.priviza.android.util.CursorUtil;

public class ActionWithAlertAfter extends AsyncAction implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    @Override
    protected void onForegroundFailure(Event event, Cursor data, Throwable t) {
        Context context = event.getContext();
        Bundle bundle = getCreateParameters();

        // getInt returns 0 for a missing key, so 0 means not set. With title-fail absent and title
        // set, the shared title is used.
        int title = bundle.getInt("title-fail");

        if (title == 0) {
            title = bundle.getInt("title");
        }

        int confirm = bundle.getInt("confirm-fail");

        if (confirm == 0) {
            confirm = bundle.getInt("confirm");
        }

        int cancel = bundle.getInt("cancel-fail");

        if (cancel == 0) {
            cancel = bundle.getInt("cancel");
        }

        String message;

        // A response path, when given, wins over the resource ids.
        String messageKey = bundle.getString("message-fail-key");

        if (messageKey != null) {
            message = getMessage(messageKey);

        } else {
            int messageId = bundle.getInt("message-fail");

            if (messageId == 0) {
                messageId = bundle.getInt("message");
            }

            message = context.getString(messageId);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);

        // Both labels give a positive and a negative button, and only a confirm label gives one
        // neutral button. Without a confirm label the dialog has no buttons, even if cancel is
        // set.
        if ((confirm > 0) && (cancel > 0)) {
            builder.setPositiveButton(confirm, this).setNegativeButton(cancel, this);

        } else if (confirm > 0) {
            builder.setNeutralButton(confirm, this);
        }

        builder.show();

    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling is treated as a failure; all three arguments are null, so onFailure must
        // accept a null event.
        onFailure(null, null, null);
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {

    }

    /**
     * Walks the response by dotted path. A "[n]" segment indexes an array. For example,
     * "items.[0].name" reads the name of the first item. A null step stops the walk. The last
     * segment is read as text.
     */
    private String getMessage(String key) {
        DataAccessor reader = getResponse();
        String[] paths = key.split("\\.");

        // Stops before the last segment, which is read as text from the final reader rather than
        // walked into. A key with no dot reads straight from the response root.
        for (int i = 0; i < paths.length - 1; i++) {
            String path = paths[i];

            if (reader == null) {
                break;
            }

            // Bracket segments count as indexes only on an array reader; "[0]" becomes 0 once the
            // brackets are stripped. On a non-array reader the segment is passed on as a plain
            // name.
            if (reader.isArray() && path.startsWith("[")) {
                reader = reader.getItemAt(Integer.parseInt(path.replace("[", "").replace("]", "")));
            } else {
                reader = reader.getReader(path);
            }

        }

        return reader == null ? null : reader.getAsString(paths[paths.length - 1]);
    }

    @Override
    protected void onForegroundSuccess(Event event, Cursor data) {
        Context context = event.getContext();
        Bundle bundle = getCreateParameters();

        int title = bundle.getInt("title-success");

        if (title == 0) {
            title = bundle.getInt("title");
        }

        int confirm = bundle.getInt("confirm-success");

        if (confirm == 0) {
            confirm = bundle.getInt("confirm");
        }

        int cancel = bundle.getInt("cancel-success");

        if (cancel == 0) {
            cancel = bundle.getInt("cancel");
        }

        String message;

        // A literal value wins over both the response path and the resource ids. Its variables are
        // filled from the success cursor and from getData, converted with
        // CursorUtil.fromDataReader.
        String messageStringValue = bundle.getString("message-success-value");

        if (messageStringValue == null) {

            String messageKey = bundle.getString("message-success-key");

            if (messageKey != null) {
                message = getMessage(messageKey);

            } else {
                int messageId = bundle.getInt("message-success");

                if (messageId == 0) {
                    messageId = bundle.getInt("message");
                }

                message = context.getString(messageId);
            }

        } else {
            message = VariableUtil.replaceInString(messageStringValue, data, CursorUtil.fromDataReader(getData(), true));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);

        if ((confirm > 0) && (cancel > 0)) {
            builder.setPositiveButton(confirm, this).setNegativeButton(cancel, this);

        } else if (confirm > 0) {
            builder.setNeutralButton(confirm, this);
        }

        builder.show();

    }

}
