/*
 * Shows text read from a content URI given in layout attributes: the first row of a query fills a
 * column-name template, and the view refreshes whenever that URI reports a change. Attaching
 * registers a content observer and loads at once, and detaching unregisters it. Each load queries
 * on the thread pool, then sets plain or HTML text on the UI thread, and a badge hides when its
 * text is empty or zero. A column name starting with "${" is a placeholder that onCursorReady
 * resolves from an outer cursor; until then nothing is observed.
 */
package com.priviza.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.priviza.android.R;
import com.priviza.android.content.ResolverFactory;
import com.priviza.android.content.ResolverProxy;
import com.priviza.android.cursor.CursorAware;
import com.priviza.android.logging.Logger;
import com.priviza.android.net.WifiLinkMovementMethod;
import com.priviza.android.script.VariableUtil;

public class CursorAwareTextView extends AppCompatTextView implements CursorAware {

    /**
     * Resource id handed to the link movement method, or -1 when the attribute is absent.
     */
    private int noConnectionMessage;
    /**
     * Null while detached or while the URI or column is unresolved; it is kept so it can be
     * unregistered before being replaced.
     */
    private ContentObserver contentObserver;
    private Uri uri;
    /**
     * Space-separated template in which each token that names a column becomes that column's
     * value, e.g. "first last" with Ann and Lee gives "Ann Lee".
     */
    private String columnName;
    private boolean isHtml;
    private boolean isBadge;
    private boolean squareBounds;

    /**
     * Cached instance.
     */
    private ResolverProxy resolver;

    public CursorAwareTextView(Context context) {
        super(context);
        init(context, null);
    }

    public CursorAwareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CursorAwareTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With null attrs, as from the one-argument constructor, every default below applies.
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CursorAware, 0, 0);
        try {
            String uriString = a.getString(R.styleable.CursorAware_uri);
            if (!TextUtils.isEmpty(uriString)) {
                uri = Uri.parse(uriString);
            }
            columnName = a.getString(R.styleable.CursorAware_columnName);
            isHtml = a.getBoolean(R.styleable.CursorAware_isHtml, false);
            isBadge = a.getBoolean(R.styleable.CursorAware_isBadge, false);
            squareBounds = a.getBoolean(R.styleable.CursorAware_squareBounds, false);
            noConnectionMessage = a.getResourceId(R.styleable.CursorAware_noConnectionMessage, -1);
            if (isHtml) {
                setMovementMethod(WifiLinkMovementMethod.getInstance(noConnectionMessage, false));
            }
        } finally {
            a.recycle();
        }
        // Created once and shared by observer registration and background queries.
        resolver = ResolverFactory.create(getContext());
    }

    public boolean isHtml() {
        return isHtml;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (squareBounds) {
            // Makes the bounds square, using the larger of the measured dimensions.
            int sizeOfBorder = Math.max(getMeasuredHeight(), getMeasuredWidth());
            // For example, a measured 120 by 48 becomes 120 by 120.
            setMeasuredDimension(sizeOfBorder, sizeOfBorder);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach reloads, so changes made while detached still show.
        registerForUpdates();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (contentObserver != null) {
            resolver.unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    private void registerForUpdates() {
        // Dropping the old observer first means repeated calls from setColumnName or onCursorReady
        // never leave two observers on the URI.
        if (contentObserver != null) {
            resolver.unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        // An unresolved placeholder would be looked up as a literal column name, so observing
        // waits for onCursorReady.
        if (uri == null || isColumnNameVariable()) {
            return;
        }
        // onChange only starts another asynchronous load, so the callback does no drawing itself.
        contentObserver = new ContentObserver(getHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                updateContent();
            }
        };
        resolver.registerContentObserver(uri, false, contentObserver);
        // The observer fires only on later changes, so the current data is loaded here.
        updateContent();
    }

    private boolean isColumnNameVariable() {
        return columnName != null && columnName.startsWith("${");
    }

    /**
     * For binding / adapting.
     */
    public void setColumnName(String columnName) {
        // Swapping the template re-registers and reloads immediately.
        this.columnName = columnName;
        registerForUpdates();
    }

    @Override
    public void setVisibility(int visibility) {
        // A badge stays GONE whatever callers request while its text is empty or "0".
        if (isBadge && isEmpty(getText().toString())) {
            super.setVisibility(View.GONE);
        } else {
            super.setVisibility(visibility);
        }
    }

    void updateContent() {
        if (uri == null) {
            return;
        }
        (new AsyncTask<Void, Void, String>() {

            protected String doInBackground(Void... params) {
                Cursor c = null;
                // Stays empty when the cursor has no rows, which clears the view.
                String content = "";
                c = resolver.query(uri);
                try {
                    if (c.moveToFirst()) {
                        // Starting from the whole template keeps the separators, and replace swaps
                        // every occurrence of a token in the text built so far.
                        content = columnName;
                        for (String column : columnName.split(" ")) {
                            int columnIdx = c.getColumnIndex(column);
                            if(columnIdx != -1){
                                content = content.replace(column, c.isNull(columnIdx) ? "" : c.getString(columnIdx));
                            }
                            else{
                                // Unknown tokens are dropped, e.g. "name x" with only name present
                                // gives "Ann " with the space kept.
                                content = content.replace(column, "");
                                Logger.getGlobal().log("CursorAwareTextView -- column name not found : " + column);
                            }
                        }
                    }
                } finally {
                    // The cursor is closed even if reading a column throws.
                    c.close();
                }
                return content;
            }

            protected void onPostExecute(String result) {
                if (result != null) {
                    if (isHtml()) {
                        // The flag-taking fromHtml exists from API 24; older releases use the
                        // single-argument form.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                            setText(Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY));
                        }
                        else{
                            setText(Html.fromHtml(result));
                        }
                    } else {
                        setText(result);
                    }
                    // Runs after setText, so the setVisibility override tests the new text.
                    if (isBadge) {
                        if (isEmpty(result)) {
                            setVisibility(View.GONE);
                        } else {
                            setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * "0" or "00" counts as empty so a zero-count badge hides, and non-numbers, null included,
     * fall back to the plain empty check.
     */
    private boolean isEmpty(String value) {
        try {
            return Integer.parseInt(value) == 0;
        } catch (Throwable th) {
            return TextUtils.isEmpty(value);
        }
    }

    @Override
    public void onCursorReady(Cursor cursor) {
        if(isColumnNameVariable()){
            String columnVariable = VariableUtil.getVariable(columnName);
            if(!TextUtils.isEmpty(columnVariable)) {
                // The named column of the outer cursor's current row replaces the placeholder as
                // the new template.
                columnName = cursor.getString(cursor.getColumnIndex(columnVariable));
                // Attached views observe and load; detached ones load once and start observing on
                // their next attach.
                if (getWindowToken() != null) {
                    registerForUpdates();
                } else {
                    updateContent();
                }
            }
        }
    }
}
