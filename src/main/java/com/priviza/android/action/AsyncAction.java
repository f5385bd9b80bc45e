/*
 * Base for actions that run one network request off the main thread and then report the result.
 * doOperationInBackground picks or creates a RequestExecutor, has the subclass build the request,
 * and runs it. A successful response is then reshaped with an optional transformer and data path.
 * handleResultOnForeground keeps the response for getResponse, turns it into a Cursor, calls
 * onFailure or onSuccess, sends analytics and consumes the event. onUpdateAnalyticsValues fills
 * analytics columns from the response.
 */
package com.priviza.android.action;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.priviza.android.content.RequestExecutorFactory;
import com.priviza.android.content.ResolverFactory;
import com.priviza.android.content.ResolverProxy;
import com.priviza.android.data.RequestBuilder;
import com.priviza.android.data.ResponseTransformer;
import com.priviza.android.logging.Logger;
import com.priviza.android.model.Page;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.RequestExecutor;
import com.priviza.android.net.RequestResult;
import com.priviza.android.rumba.Rumba;
import com.priviza.android.util.CursorUtil;
import com.priviza.android.util.JSONOperation;

import circuitry.debug;

public abstract class AsyncAction extends BackgroundAction<RequestResult<DataAccessor>> implements View.OnClickListener {

    /**
     * Holds the last response, set on the main thread before onSuccess or onFailure runs, so those
     * callbacks can read it through getResponse.
     */
    private DataAccessor response;

    @Override
    protected RequestResult<DataAccessor> doOperationInBackground(Event event) {
        Activity activity = event.getActivity();

        ResolverProxy resolver = ResolverFactory.create(event.getContext());

        // Identifies the caller to buildRequest by the activity's fully qualified class name; the
        // value is empty when the event has no activity.
        String where = (activity != null) ? activity.getClass().getName() : "";
        RequestExecutor requestExecutor = createRequestExecutor();

        // Subclasses may supply their own executor; the default null means the shared factory's
        // executor is used. Either way, the executor is initialised before the request is built.
        if (requestExecutor == null) {
            requestExecutor = RequestExecutorFactory.getFactory().create(event.getContext()).executor;
        }

        requestExecutor.initialize(event.getContext());

        RequestBuilder requestBuilder = buildRequest(requestExecutor, resolver, where);

        RequestResult<DataAccessor> result = doRequest(event.getContext(), requestExecutor, requestBuilder, resolver);

        if ((result != null) && result.isSuccess()) {
            ResponseTransformer transformer = getResponseTransformer();
            DataAccessor data = result.getResult();

            // The transformer receives the original response and the request URL. Its output
            // replaces the data even when it is null.
            if (transformer != null) {
                data = transformer.transformObject(event.getContext(), Uri.parse(result.getUrl()), result.getResult());
            }

            JSONOperation op = getDataPath();

            if (op != null) {
                Object value = op.get(data);

                // The data path narrows the response only when it points at another DataAccessor.
                // A plain value, or no value, leaves the whole response in place.
                if (value instanceof DataAccessor) {
                    data = (DataAccessor) value;
                }

            }

            result.setResult(data);
        }

        return result;
    }

    protected RequestExecutor createRequestExecutor() {
        return null;
    }

    @Override
    protected String getValue(String columnName, RequestResult<DataAccessor> result) {
        // Reads a column by name straight from the response; the result and its body must be
        // non-null.
        return result.getResult().getAsString(columnName);
    }

    @Override
    protected void handleResultOnForeground(Event event, RequestResult<DataAccessor> result) {

        if (result != null) {
            // Stored before either callback, so that getResponse, used for example by
            // ActionWithAlertAfter's message paths, sees this response.
            response = result.getResult();

            if (result.isError()) {
                onFailure(event, CursorUtil.fromDataReader(result.getResult(), true), result.getError());
                sendAnalyticsIfNecessary(false, result, result.getError());

            } else {
                Rumba.animate(event.getView(), getAnimationForSuccess());

                DataAccessor data = result.getResult();
                Page page = getPage();

                if (page != null) {
                    data = getResponseFrom(page, data);
                }

                // Moved to the first row so onSuccess can read values without moving the cursor; a
                // null cursor is passed through as is.
                Cursor cursor = CursorUtil.fromDataReader(data);

                if (cursor != null) {
                    cursor.moveToFirst();
                }

                onSuccess(event, cursor);
                sendAnalyticsIfNecessary(true, result, null);
            }

            if ((response != null) && Boolean.getBoolean(debug.LOG_NETWORK_CALLS)) {
                Logger.getGlobal().log("AsyncAction -- " + response.toString());
            }

        }

        // Consumed in every case, including a null result where no callback runs.
        event.consume();

    }

    protected DataAccessor getResponseFrom(Page page, DataAccessor data) {
        return page.getResponse(data);
    }

    @Override
    public void onClick(View v) {
        // Lets this action act as a click listener: a click wraps the view in an EventImpl and
        // runs the action.
        onAction(new EventImpl(v));
    }

    @Override
    protected void onUpdateAnalyticsValues(ContentValues values, RequestResult<DataAccessor> result, Uri uri, ResolverProxy resolver) {
        // Each row of the analytics query names one key in column 0. Its value comes from the
        // response, then from the published fields when empty, then "". For example, a key
        // "order_id" absent from both is stored as "". With no response body, no values are added,
        // but the cursor is still closed.
        Cursor cursor = resolver.query(uri, getAnalyticsId());

        DataAccessor data = result.getResult();

        if (data != null) {

            Bundle publishFields = getPublishedFields();

            while (cursor.moveToNext()) {
                String key = cursor.getString(0);
                String value = data.getAsString(key);

                if (TextUtils.isEmpty(value) && (publishFields != null)) {
                    value = publishFields.getString(key);
                }

                if (value == null) {
                    value = "";
                }

                values.put(key, value);
            }

        }

        cursor.close();
    }

    @Override
    protected DataAccessor getResponse() {
        return response;
    }

}
