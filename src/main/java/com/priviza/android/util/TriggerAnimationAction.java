/*
 * An AsyncAction whose background step returns a freshly constructed RequestResult without any
 * request, and whose analytics hook does nothing.
 */
package com.priviza.android.util;

import com.priviza.android.action.AsyncAction;
import com.priviza.android.action.Event;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.RequestResult;

public class TriggerAnimationAction extends AsyncAction
{

    @Override
    protected RequestResult<DataAccessor> doOperationInBackground(Event event)
    {
        return new RequestResult<DataAccessor>();
    }

    @Override
    protected void sendAnalyticsIfNecessary(boolean wasSuccess, RequestResult<DataAccessor> result, Throwable throwable)
    {

    }
}
