/*
 * Loads a single item for a delegate. The item id kept in the arguments is added to the adjusted
 * uri, and the main loader is restarted with those arguments. Results from it and from the
 * required-uri loaders are then published and bound. Errors carried in a returned cursor go to the
 * listener and then to the onError hook.
 */
package com.priviza.android.content;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.priviza.android.util.ErrorUtil;

/**
 * Loads one item, identified by the "com.priviza.id" argument, together with any required uris.
 */
public class DetailDelegate extends AbstractDelegate {

    public interface OnContentLoadedListener extends ErrorListener {
        void onContentLoaded(Cursor data);
    }

    private OnContentLoadedListener listener;

    public DetailDelegate(Uri uri) {
        super(uri);
    }

    public void setContentLoadedListener(OnContentLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    protected Loader<Cursor> onCreateDelegateLoader(int id, Bundle bundle) {
        Uri adjustedUri = getAdjustedUri(bundle);
        String itemId = getItemId();

        // Every detail query carries act_like_id_exists=true, and the id parameter is added only
        // when set; for id 42 the uri gains act_like_id_exists=true and id=42 in that order.
        Uri.Builder uriBuilder = adjustedUri.buildUpon().appendQueryParameter("com.priviza.act_like_id_exists", "true");
        if (itemId != null) {
            uriBuilder.appendQueryParameter("id", itemId);
        }
        Uri uri = uriBuilder.build();
        // Instant apps and scheme-less uris use DataSourceLoader with getType() as its selection.
        // Other uris go through an AttributedCursorLoader selected by page identifier.
        return isInstantApp() || TextUtils.isEmpty(uri.getScheme())
                ? new DataSourceLoader(getContext(), uri, getType())
                : new AttributedCursorLoader(getContext(), uri, getSelection());
    }

    protected String getSelection() {
        return getPage().getPageIdentifier();
    }

    @Override
    public void loadContent() {
        markStartLoadingBegan();
        loadRequiredUris();
        // Required uris load even without an item; the main loader waits until setItemId supplies
        // one.
        if (getItemId() != null) {
            restartLoaderWith(getArguments());
        }
    }

    @Override
    protected int getId() {
        // Loader id of the main item query. onLoadFinished compares against it to tell the item
        // result apart from other loaders.
        return 4;
    }

    @Override
    public void reload() {
        if (!isLoading()) {
            loadContent();
        }
    }

    private String getItemId() {
        return getArguments().getString("com.priviza.id");
    }

    public void setItemId(String itemId) {
        getArguments().putString("com.priviza.id", itemId);
        loadContent();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        markLoadingEnded();
        if (data != null) {
            addData(loader.getId(), data);
            Throwable error = ErrorUtil.getError(data);
            if (error != null) {
                // Positions the error cursor on its first row before the listener and onError read
                // it.
                data.moveToFirst();
                if (listener != null) {
                    listener.onLoadError( error, data);
                }
                onError(error, data);
            }
            else if (loader.getId() == getId()) {
                // An empty result gives no callback and no binding.
                if (data.moveToFirst()) {
                    updatePublishedFields(data);
                    updateStateAndBind( loader.getId() );
                    if (listener != null) {
                        listener.onContentLoaded( data );
                    }
                }
            }
            else {
                if (data.moveToFirst()) {
                    updatePublishedFields( loader, data );
                    updateStateAndBind( loader.getId() );
                }
            }
        }
    }

    protected void onError(Throwable error, Cursor data) {}
}
