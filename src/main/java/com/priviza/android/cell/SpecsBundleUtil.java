package com.priviza.android.cell;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.priviza.android.R;
import com.priviza.android.util.UriUtil;

public class SpecsBundleUtil {
    /**
     * spec related attributes
     *
     * @param context The Context in which to find resources and retrieve styled attribute values.
     * @param attrs   The attribute set containing listFragmentView
     * @return a {@link Bundle} containing the spec url
     * as well as spec processing bundle values
     */
    public static Bundle getBundle(Context context, AttributeSet attrs) {
        Bundle bundle = new Bundle();
        // The TypedArray is recycled in the finally block even if reading an attribute throws.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CellListFragment, 0, 0);
        try {
            String uriStr = UriUtil.resolvePackageName(context,
                    attributes.getString(R.styleable.CellListFragment_list_uri));
            // The uri is only stored when the attribute resolves to a non-empty string. Spec name
            // and id are always stored, with 0 when no spec resource is given.
            if (!TextUtils.isEmpty(uriStr)) {
                Uri uri = Uri.parse(uriStr);
                bundle.putParcelable("com.priviza.uri", uri);
            }
            String specName = attributes.getString(R.styleable.CellListFragment_specName);
            int resId = attributes.getResourceId(R.styleable.CellListFragment_specId, 0);
            bundle.putString("com.priviza.spec_name", specName);
            bundle.putInt("com.priviza.spec_res_id", resId);
            // Defaults to false when the attribute is unset.
            boolean bindWithActivity = attributes.getBoolean(R.styleable.CellListFragment_bind_with_activity, false);
            bundle.putBoolean("com.priviza.bind_with_activity", bindWithActivity);
        } finally {
            attributes.recycle();
        }
        return bundle;
    }

}
