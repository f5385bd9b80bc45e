/*
 * Opens a chooser for an implicit intent that is built in stages. onCreate keeps the bundle and
 * sets the chooser title and MIME type. doInitialize takes the intent action from the authority of
 * the initialization URI. onDataAvailable copies every bundle entry whose key starts with
 * android.intent.extra into the intent extras, after substituting cursor values. doAction shows
 * the chooser for this single shared intent.
 */
package com.priviza.android.action;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.priviza.android.script.VariableUtil;
import com.priviza.android.util.Alias;

import java.util.List;

public class IntentAction extends SimpleActionWithAnalytics {
    private String chooserTitle;
    private final Intent intent = new Intent();
    private Bundle bundle;

    @Override
    protected void doAction(Event event) {
        Context context = event.getContext();
        context.startActivity(Intent.createChooser(intent, chooserTitle));
    }

    @Override
    protected void doInitialize(Context context, String value, List<Alias> publishedFields) {
        Uri uri = Uri.parse(value);
        intent.setAction(uri.getAuthority());
    }

    @Override
    public void onCreate(Bundle bundle) {
        this.bundle = bundle;
        chooserTitle = bundle.getString("chooser-title");
        String type = bundle.getString("type");

        if (!TextUtils.isEmpty(type)) {
            intent.setType(type);
        }
    }

    @Override
    protected void onDataAvailable(Cursor... cursors) {
        for (String key : bundle.keySet()) {
            if (key.startsWith("android.intent.extra")) {
                String value = bundle.getString(key);
                value = VariableUtil.replaceInString(value, cursors);
                intent.putExtra(key, value);
            }
        }
    }
}
