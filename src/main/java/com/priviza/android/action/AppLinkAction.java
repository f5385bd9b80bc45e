/*
 * Opens a URI with an ACTION_VIEW intent. onInitialize parses the spec into a Uri, and doAction
 * lets InstantAppsUtil rewrite it before starting the activity. When nothing can handle the
 * intent, an error dialog is shown.
 */
package com.priviza.android.action;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.priviza.android.content.InstantAppsUtil;
import com.priviza.android.dialog.DialogFactory;

public class AppLinkAction extends SimpleActionWithAnalytics implements Initializable {

    private Uri data;

    @Override
    public void doAction(Event event) {
        data = InstantAppsUtil.getLinkUri(event.getContext(), data);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(data);

        // getBooleanQueryParameter throws on opaque URIs such as "mailto:a@b", hence the hierarchy
        // check. A query of "?clear_top=true" adds FLAG_ACTIVITY_CLEAR_TOP.
        if (data.isHierarchical() && data.getBooleanQueryParameter("clear_top", false)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        try {
            event.getActivity().startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            DialogFactory.showErrorDialog(event.getContext(), anfe);
        }

        event.consume();

    }

    @Override
    public void onInitialize(String event) {
        data = Uri.parse(event);
    }

}
