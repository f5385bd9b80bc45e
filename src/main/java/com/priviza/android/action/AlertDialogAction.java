/*
 * Shows a dialog with a title, a message, and confirm and cancel buttons when fired. Each text can
 * arrive in the creation bundle as a literal string or a resource id. onDataReady fills variables
 * in the literal forms from cursors. doAction then prefers the literal text and falls back to the
 * resource. Button clicks and cancelling do nothing beyond closing the dialog.
 */
package com.priviza.android.action;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.priviza.android.script.VariableUtil;

public class AlertDialogAction extends SimpleActionWithAnalytics implements DataAware2, DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    public static final String TITLE = "title";
    public static final String MESSAGE = "message";

    public static final String LABEL_CONFIRM = "confirm";
    public static final String LABEL_CANCEL = "cancel";

    /**
     * Resource ids, where 0 means none. The matching String fields below take priority when they
     * are non-empty.
     */
    private int title;
    private int message;

    private int confirm;
    private int cancel;

    private String titleString;
    private String messageString;

    private String confirmString;
    private String cancelString;

    /**
     * The int setters set only the resource id, so a literal string from the bundle still wins
     * over it.
     */
    public void setTitle(int title) {
        this.title = title;
    }

    public void setConfirm(int confirm) {
        this.confirm = confirm;
    }

    public void setCancel(int cancel) {
        this.cancel = cancel;
    }

    public void setMessage(int message) {
        this.message = message;
    }

    @Override
    protected void doAction(Event event) {
        Context context = event.getContext();

        // A null label leaves that button hidden, so a missing cancel text gives a one-button
        // dialog.
        new AlertDialog.Builder(context)
                .setTitle(getValue(context, title, titleString))
                .setMessage(getValue(context, message, messageString))
                .setPositiveButton(getValue(context, confirm, confirmString), this)
                .setNegativeButton(getValue(context, cancel, cancelString), this)
                .show();

    }

    /**
     * The text wins when it is non-empty; otherwise a positive id is resolved, and anything else
     * gives null. For example, value "" with resId 0 returns null, not the empty string.
     */
    private String getValue(Context context, int resId, String value) {
        if (TextUtils.isEmpty(value)) {

            if (resId > 0) {
                value = context.getString(resId);
            } else {
                value = null;
            }

        }

        return value;
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Each key is checked by type: a String fills the literal field and an Integer fills the
        // id field. Any other type, or an absent key, leaves both fields as they were.
        if (bundle != null) {
            Object titleValue = bundle.get(TITLE);

            if (titleValue instanceof String) {
                titleString = (String) titleValue;
            } else if (titleValue instanceof Integer) {
                title = (Integer) titleValue;
            }

            Object messageValue = bundle.get(MESSAGE);

            if (messageValue instanceof String) {
                messageString = (String) messageValue;
            } else if (messageValue instanceof Integer) {
                message = (Integer) messageValue;
            }

            Object confirmValue = bundle.get(LABEL_CONFIRM);

            if (confirmValue instanceof String) {
                confirmString = (String) confirmValue;
            } else if (confirmValue instanceof Integer) {
                confirm = (Integer) confirmValue;
            }

            Object cancelValue = bundle.get(LABEL_CANCEL);

            if (cancelValue instanceof String) {
                cancelString = (String) cancelValue;
            } else if (cancelValue instanceof Integer) {
                cancel = (Integer) cancelValue;
            }

        }

    }

    /**
     * Only the literal fields are rewritten; texts given as resource ids are not filled. The
     * fields are replaced in place, so a second call works on already filled text.
     */
    @Override
    public void onDataReady(Cursor... data) {

        messageString = VariableUtil.replaceInString(messageString, data);
        titleString = VariableUtil.replaceInString(titleString, data);

        confirmString = VariableUtil.replaceInString(confirmString, data);
        cancelString = VariableUtil.replaceInString(cancelString, data);

    }

}
