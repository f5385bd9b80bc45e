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
     * A URI always means type 0 with a prebuilt VIEW intent; cls stays null.
     */
    public SimpleCustomInputDelegate(String uri) {
        this.type = 0;
        intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
    }

    // Type 0: intent
    @Override
    public Intent onCreateIntent(Activity context, FieldInput fieldInput) {
        // For a class-based type 0 the intent is built on the first call and reused. With neither
        // class nor URI, null is returned.
        if (type == 0 && cls != null && intent == null){
            intent = new Intent(context, cls);
        }
        return intent;
    }

    // Type 2: view
    @Override
    public View onCreateView(Context context) {
        if (type == 2 && cls != null){
            // The view class needs a constructor that takes a Context.
            return (View) AccessUtil.newInstance((Class<View>) cls,
                    new Class[]{Context.class},
                    context);
        } else {
            return null;
        }
    }

    // Type 1: fragment
    @Override
    public Fragment onCreateFragment(Context context) {
        if (type == 1 && cls != null){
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
