package com.priviza.android.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.priviza.android.cursor.BasicReader;
import com.priviza.android.script.VariableUtil;
import com.priviza.android.util.Alias;
import com.priviza.android.view.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the activity named by an "activity://" data string. Path segments after the
 * class name add intent flags (new_task, clear_top), query parameters and published
 * fields are passed to the started activity as extras.
 */
public class StartActivityAction extends SimpleActionWithAnalytics {

    /**
     * Option keys read from the onCreate Bundle. "unique" also adds FLAG_ACTIVITY_CLEAR_TOP and
     * stops doAction from restarting an activity of the target class.
     */
    public static final String REQUEST_CODE = "rc";
    public static final String START_FOR_RESULT = "result";
    public static final String CLEAR_TOP = "unique";
    public static final String ANIMATION = "anim";
    public static final String ANIMATION_CLIP_REVEAL = "cr";
    public static final String ANIMATION_SCALE = "s";
    public static final String ANIMATION_SCENE = "sc";

    /**
     * Built up by doInitialize, onDataAvailable and onCreate and reused by every doAction, so an
     * extra set earlier stays until a later write to the same key replaces it.
     */
    protected final Intent intent = new Intent();
    private Class<?> activityClass;
    private List<String> keys = new ArrayList<>();
    /**
     * Starts true; onCreate sets it false when the "unique" option is true.
     */
    private boolean notUnique = true;
    private int requestCode;
    private boolean startForResult;
    /**
     * Matched against "cr", "s" and "sc" in startActivity; any other value, including the empty
     * default, gives basic options.
     */
    private String animation ="";

    @Override
    public void doAction(final Event event) {
        final Activity activity = event.getActivity();
        // A class name that did not resolve in doInitialize starts nothing.
        if (activityClass == null) {
            return;
        }
        // With "unique" set, an event raised from an instance of the target class is consumed and
        // starts nothing, so the activity is not stacked on itself.
        if(!notUnique && activity.getClass().equals(activityClass)) {
            event.consume();
            return;
        }
        intent.setClass(activity, activityClass);
        // Factory fields go in first and the activity's after them, so for a shared key the
        // activity's value replaces the factory's.
        Bundle fields = new Bundle();
        Bundle fromFactory = getPublishedFields();
        if(fromFactory!=null) {
            fields.putAll(fromFactory);
        }
        if(activity instanceof PublishedFieldsContainer) {
            Bundle fromActivity = ((PublishedFieldsContainer)activity).getPublishedFields();
            if(fromActivity!=null) {
                fields.putAll(fromActivity);
            }
        }
        Bundle defaults = new Bundle();
        this.intent.putExtra("defaults",defaults);
        this.intent.putExtra("published_fields",fields);
        startActivity(event,intent,startForResult);
    }

    protected void startActivity(final Event event, final Intent intent, final boolean resultExpected){

        final Activity a = event.getActivity();
        // An event with no view (a back press or a menu item) gets the basic options.
        final View rv = event.getView() == null ? null : ViewUtil.getLastViewBeforeType(event.getView(),RecyclerView.class,5);

        ActivityOptionsCompat options;
        final View target = event.getView();
            // Switching on "" when there is no view sends control to the default case. The first
            // two cases read the view's size, and the third passes rv, which is derived from the
            // view.
            switch(target == null ? "" : animation){
                // Both clip reveal and scale up start from the whole view: offset 0,0 with the
                // view's own width and height.
                case ANIMATION_CLIP_REVEAL:
                    //cr
                    options = ActivityOptionsCompat.makeClipRevealAnimation(
                            target,
                            0,
                            0,
                            target.getWidth(),
                            target.getHeight());
                    break;
                case ANIMATION_SCALE:
                    //s
                    options = ActivityOptionsCompat.makeScaleUpAnimation(
                            target,
                            0,
                            0,
                            target.getWidth(),
                            target.getHeight());
                    break;
                case ANIMATION_SCENE:
                    //sc
                    options = ActivityOptionsCompat.makeSceneTransitionAnimation(a,
                            event.getLayout().getSharedElements(rv,new Bundle()));
                    break;
                default:
                    options = ActivityOptionsCompat.makeBasic();
            }
        // The request code comes from the "rc" option and is 0 when that option was absent. A
        // visible fragment starts the activity, so the result is delivered to the fragment rather
        // than to the activity.
        if(resultExpected){
            Fragment f = event.getFragment();
            if(f != null && f.isVisible()) {
                f.startActivityForResult(intent, requestCode, options.toBundle());
            } else {
                ActivityCompat.startActivityForResult(a,intent, requestCode, options.toBundle());
            }
        } else {
            ActivityCompat.startActivity(a,intent, options.toBundle());
        }
    }


    @Override
    public void doInitialize(Context context, String data, List<Alias> aliases) {
        try {
            final String[] arr = data.replace("activity://", "").split("\\?");
            final String[] flags = arr[0].split("/");
            if (flags.length > 1) {
                for (int i = 1; i < flags.length; i++) {
                    switch (flags[i].toLowerCase()) {
                        case "new_task":
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            break;
                        case "clear_top":
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                    }
                }
            }

            // If the class cannot be loaded, the catch below ends parsing. The flags are already
            // added, but the query's extras and keys are not, and doAction later returns early.
            activityClass = Class.forName(flags[0]);
            if (arr.length > 1) {
                String[] temp;
                for (String s : arr[1].split("&")) {
                    // Only the text between the first and second "=" is kept, so "a=1=2" stores
                    // "1".
                    if (!s.startsWith("$")) {
                        temp = s.split("=");
                        intent.putExtra(temp[0], temp.length > 1 ? temp[1] : "");
                    }
                }
                // Key names come from VariableUtil.getKeys applied to the whole query string;
                // onDataAvailable fills them later.
                keys.addAll(VariableUtil.getKeys(arr[1]));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onDataAvailable(Cursor... cursors) {
        for (Cursor cursor : cursors) {
            BasicReader data = new BasicReader(cursor);
            for (String key : keys) {
                // When several cursors hold the same key, the last cursor's value is kept. A
                // cursor without a value for it leaves the earlier one.
                String value = data.get(key);
                if (value != null) {
                    intent.putExtra(key, value);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle p) {
        if (p != null) {
            // A missing "unique" option leaves notUnique true, and getInt gives 0 for a missing
            // "rc".
            notUnique = !p.getBoolean(CLEAR_TOP,false);
            startForResult = p.getBoolean(START_FOR_RESULT,false);
            requestCode = p.getInt(REQUEST_CODE);

            animation = p.getString(ANIMATION,"");

            // Keys that begin with this class's package name are left out. Every other String or
            // Boolean value becomes an extra, including the "anim", "unique" and "result" options
            // themselves. Other types, such as the int "rc", are dropped.
            String pkg = getClass().getPackage().getName();
            for (String key : p.keySet()) {
                if (!key.startsWith(pkg)) {

                    Object o = p.get(key);
                    if (o instanceof String) {
                        intent.putExtra(key, (String)o);
                    } else if("boolean".equals(o.getClass().getSimpleName().toLowerCase())){
                        intent.putExtra(key, (Boolean)o);
                    }
                }
            }
            // Matches doAction's "unique" check: the started activity also clears the activities
            // above an existing instance of it.
            if (!notUnique) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }
    }
}
