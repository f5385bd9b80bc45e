/*
 * Click listener that finds the activity behind the clicked view's context and triggers its back
 * handling, as a back key would.
 */
package com.priviza.android.coreux;

import android.view.View;

import com.priviza.android.util.ContextUtil;

public class BackPressOnClickListener implements View.OnClickListener
{

    @Override
    public void onClick(View v)
    {
        ContextUtil.getActivity(v.getContext()).onBackPressed();
    }

}
