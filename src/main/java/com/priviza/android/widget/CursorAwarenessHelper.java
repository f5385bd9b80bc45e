package com.priviza.android.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.priviza.android.R;
import com.priviza.android.cursor.BasicReader;
import com.priviza.android.logging.Logger;
import com.priviza.android.script.VariableUtil;

/**
 * A helper class for widgets that require cursor awareness, i.e. listening to the content observer.
 * The consuming classes will be notified of the updates. The class holds URI and Column data in order
 * to execute content queries.
 */
public abstract class CursorAwarenessHelper {


    private ContentObserver contentObserver;
    private ContentResolver contentResolver;

    private String columnName;
    private Uri uri;

    /**
     * -1 means no limit. A count query parameter on the uri takes precedence over this value.
     */
    private int listCount = -1;
    private boolean attached;

    /**
     * Initializes the helper class by retrieving, if any, the uri or column name from attrs.xml
     */
    public void init(Context context, AttributeSet attrs) {
        // Kept for both querying and unregistering. onDetachedFromWindow does nothing if init was
        // never called.
        contentResolver = context.getContentResolver();
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CursorAware, 0, 0);
        try {
            String uriString = a.getString(R.styleable.CursorAware_uri);
            if (!TextUtils.isEmpty(uriString)) {
                uri = Uri.parse(uriString);
            }
            columnName = a.getString(R.styleable.CursorAware_columnName);
        } finally {
            a.recycle();
        }
    }

    /**
     * Starts listening to the content values for the component and calls
     * the method {@code onContentReady} when it has data.
     */
    public void onAttachedToWindow() {
        attached = true;
        registerForUpdates();
    }

    /**
     * Removes the listener for content changes and prevents memory leaks.
     */
    public void onDetachedFromWindow() {
        attached = false;
        if (contentObserver != null && contentResolver != null) {
            contentResolver.unregisterContentObserver(contentObserver);
        }
    }

    /**
     * Registers for listening to changes in the uri resource that are assigned via the {@code attrs.xml}.
     */
    private void registerForUpdates() {
        // A uri or column name that still holds variables cannot be queried yet. onCursorReady
        // fills them in and queries once.
        if (uri == null || VariableUtil.hasVariablePart(uri) || isColumnNameVariable()) {
            return;
        }
        if (contentObserver != null) {
            contentResolver.unregisterContentObserver(contentObserver);
        }
        // The main looper handler delivers onChange, and so starts the AsyncTask, on the main
        // thread whatever thread registers.
        contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                updateContent();
            }
        };
        contentResolver.registerContentObserver(uri, false, contentObserver);
        updateContent();
    }

    private boolean isColumnNameVariable() {
        return columnName != null && columnName.startsWith("${");
    }

    /**
     * Setter method for the column name. After binding, the {@link CursorAwarenessHelper#updateContent()} will be called.
     */
    public void setColumnName(String columnName) {
        this.columnName = columnName;
        registerForUpdates();
    }

    /**
     * Forces the content query and notifies the consumer while reading.
     */
    public void updateContent() {
        if (uri == null) {
            return;
        }
        (new AsyncTask<Void, Void, String>() {

            protected String doInBackground(Void... params) {
                // A null cursor leaves content null, so onContentReady is not called.
                Cursor c = contentResolver.query(uri, null, null, null, null);
                String content = null;
                if (c != null) {
                    try {
                        // This runs on a worker thread, as do invalidateData and onBindItem below,
                        // so implementations must not touch views directly.
                        onTotalItemCountAvailable(c.getCount());
                        // A "#list" uri binds rows one by one instead of producing a single
                        // string. content stays null, so onContentReady is skipped.
                        if ("list".equals(uri.getFragment())) {
                            int count;
                            String countText = uri.getQueryParameter("count");
                            if (countText != null) {
                                count = Integer.parseInt(countText);
                            } else if (listCount != -1) {
                                count = listCount;
                            } else {
                                count = -1;
                            }
                            invalidateData();
                            BasicReader reader = new BasicReader(c);
                            int index = 0;
                            if (count > -1) {
                                while (reader.moveToNext()) {
                                    // With count 3, rows 0 to 2 are bound and the fourth row stops
                                    // the loop. A count of 0 binds nothing.
                                    if (index++ >= count) {
                                        break;
                                    }
                                    onBindItem(reader);
                                }
                            } else {
                                while (reader.moveToNext()) {
                                    onBindItem(reader);
                                }
                            }
                        } else if (c.moveToFirst()) {
                            // Outside list mode only the first row is read.
                            int columnIdx = c.getColumnIndex(columnName);
                            if(columnIdx != -1){
                                content = c.getString(columnIdx);
                            }
                            else{
                                Logger.getGlobal().log("CursorAwareness -- column name not found : " + columnName);
                            }
                        }
                    } finally {
                        c.close();
                    }
                }
                return content;
            }

            protected void onPostExecute(String result) {
                if (result != null) {
                    onContentReady(result);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    /**
     * Resolves a variable column name and variable uri parts from the given cursor,
     * then refreshes the content if anything changed.
     */
    public void onCursorReady(Cursor cursor) {
        boolean update = false;
        if(isColumnNameVariable()){
            String columnVariable = VariableUtil.getVariable(columnName);
            if(!TextUtils.isEmpty(columnVariable)) {
                columnName = cursor.getString(cursor.getColumnIndex(columnVariable));
                update = true;
            }
        }
        if(VariableUtil.hasVariablePart(uri)){
            // Variable parts are filled from the current cursor row. The new uri is queried, and
            // observed while attached.
            uri = VariableUtil.replaceInUri(uri, cursor);
            update = true;
        }
        if (update) {
            if (attached) {
                registerForUpdates();
            } else {
                updateContent();
            }
        }

    }

    /**
     * Receives the row count of every non-null query, in list mode or not.
     */
    protected abstract void onTotalItemCountAvailable(int count);

    /**
     * Called before a list of items is bound to the Adapter view.
     */
    protected abstract void invalidateData();

    /**
     * Called when every item is about to be bound to the Adapter.
     *
     * @param item the item contents.
     */
    protected abstract void onBindItem(BasicReader item);

    public abstract void onContentReady(String text);

    public void setListCount(int listCount) {
        this.listCount = listCount;
    }

}
