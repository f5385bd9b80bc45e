package com.priviza.android.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.priviza.android.script.AccessUtil;

public class SimpleCustomInputDelegate implements CustomInputDelegate {

    private Intent intent;
    private int type;
    private Class cls;

    public SimpleCustomInputDelegate(int type) {
        this.type = type;
    }

    public SimpleCustomInputDelegate(int type, Class cls) {
        this.type = type;
        this.cls = cls;
    }

    /**
     * A URI always means TYPE_ACTIVITY with a prebuilt VIEW intent; cls stays null.
     */
    public SimpleCustomInputDelegate(String uri) {
        this.type = TYPE_ACTIVITY;
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
    }

    // TYPE_ACTIVITY: intent
    @Override
    public Intent onCreateIntent(Activity context, FieldInput fieldInput) {
        // For a class-based TYPE_ACTIVITY the intent is built on the first call and reused. With
        // neither class nor URI, null is returned.
        if (type == TYPE_ACTIVITY && cls != null && intent == null){
            intent = new Intent(context, cls);
        }
        return intent;
    }

    // TYPE_VIEW: view
    @Override
    public View onCreateView(Context context) {
        if (type == TYPE_VIEW && cls != null){
            // The view class needs a constructor that takes a Context.
            return (View) AccessUtil.newInstance((Class<View>) cls,
                    new Class[]{Context.class},
                    context);
        } else {
            return null;
        }
    }

    // TYPE_FRAGMENT: fragment
    @Override
    public Fragment onCreateFragment(Context context) {
        if (type == TYPE_FRAGMENT && cls != null){
            // Created through AccessUtil with no constructor arguments.
            return (Fragment) AccessUtil.newInstance((Class<Fragment>) cls);
        } else {
            return null;
        }
    }

    @Override
    public int getType() {
        return type;
    }
}
