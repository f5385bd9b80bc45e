package com.priviza.android.coreux;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.priviza.android.action.StartActivityAction;
import com.priviza.android.parse.ParseUtil;
import com.priviza.android.util.Alias;

import java.util.List;

/**
 * An {@link com.priviza.android.action.Action} implementation that supports creating and
 * initializing an {@link Activity} instance for a {@link Page} declared in an XML
 * file. Currently only {@link TabDelegateFragment} and {@link CellListFragment}
 * {@link Page Pages} are supported.
 */
public class PageAction extends StartActivityAction {

    @Override
    public void doInitialize(Context context, String uri, List<Alias> aliases) {
        // Every page opens PageActivity. The given uri only selects the spec and the page within
        // it.
        super.doInitialize(context, "activity://" + PageActivity.class.getName(), aliases);

        String specId;
        String pageName;

        // For example, a uri with authority "orders" and fragment "list" resolves @xml/orders and
        // page name "list".
        Uri indirectUri = Uri.parse(uri);
        specId = indirectUri.getAuthority();
        pageName = indirectUri.getFragment();

        int specResId = ParseUtil.resolveResource(context,"@xml/" + specId);

        intent.putExtra("com.priviza.spec_res_id", specResId);
        intent.putExtra("com.priviza.page_name", pageName);
    }

    @Override
    public void onCreate(Bundle extras) {
        super.onCreate(extras);

        // extras must not be null here.
        intent.putExtra("circuitry.request.executor", extras.getString("circuitry.request.executor"));
    }
}
