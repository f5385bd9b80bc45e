package com.priviza.android.test;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.RequestExecutor;
import com.priviza.android.net.RequestResult;
import com.priviza.android.script.AccessUtil;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * A test unit for testing {@link ContentProvider} implementations.
 *
 */
public abstract class ContentProviderTestCase<T extends ContentProvider> {

    private T provider;

    /**
     * Optional. Performs set-up for the unit test.
     */
    public void setup() {

        ProviderInfo providerInfo = new ProviderInfo();
        // The provider is created before attachInfoForTesting runs, so it is not yet attached when
        // onCreateProvider returns it.
        provider = onCreateProvider(providerInfo);

        try {
            // attachInfoForTesting is found by reflection on ContentProvider. The wrapper context
            // returns this same ProviderInfo from its package manager, so lookups during attach
            // see the info passed to onCreateProvider.
            Method m = AccessUtil.getMethodByNameDeep("attachInfoForTesting", ContentProvider.class);
            m.setAccessible(true);

            m.invoke(provider, new ProviderInfoContextWrapper(getContext(), providerInfo), providerInfo);
        }
        catch (Throwable th) {
            // A failure is printed and then rethrown, so setup does not return with the provider
            // left unattached.
            th.printStackTrace();
            throw new RuntimeException("Could not attach provider for testing", th);
        }
    }

    /**
     * Performs any needed clean-up for the unit test.
     */
    public void tearDown() {

        // Throws NullPointerException if setup was never called, since provider is still null.
        provider.shutdown();

        // The stubs are static and shared by every test case and every FakeRequestExecutor. They
        // are cleared here so one test's reply cannot reach the next.
        nextDataAccessorResponse = null;
        nextRequestResultResponse = null;
        nextError = null;
    }


    /**
     * Sets the next HTTP response in the form of a {@link DataAccessor}.
     *
     * @param data A stubbed HTTP response.
     */
    public void setNextResponse(DataAccessor data) {

        // Each overload sets one stub and clears the other two, so only the latest kind of
        // response is in effect.
        nextDataAccessorResponse = data;
        nextRequestResultResponse = null;
        nextError = null;
    }

    /**
     * Sets the next HTTP response in the form of a {@link RequestResult}.
     *
     * @param data A stubbed HTTP response.
     */
    public void setNextResponse(RequestResult<DataAccessor> data) {

        nextRequestResultResponse = data;
        nextDataAccessorResponse = null;
        nextError = null;
    }

    /**
     * Sets the next HTTP response in the form of a {@link Throwable}.
     *
     * @param th A stubbed error occurrence from an HTTP response.
     */
    public void setNextResponse(Throwable th) {

        nextError = th;
        nextDataAccessorResponse = null;
        nextRequestResultResponse = null;
    }

    /**
     * Clears all stubs. Every request then gets null from FakeRequestExecutor.
     */
    public void setNULLResponse() {

        nextDataAccessorResponse = null;
        nextRequestResultResponse = null;
        nextError = null;
    }

    protected Cursor queryWithUri(Uri uri) {

        return provider.query(uri, null, null, null, null);
    }


    /**
     * An HTTP response stubbing utility class.
     */
    public static class FakeRequestExecutor implements RequestExecutor {

        @Override
        public void initialize(Context context) {
        }

        @Override
        public RequestResult<DataAccessor> doFormRequest(String url, Map params,
                Map headers) {
            return doRequest(url, null, params, headers);
        }

        @Override
        public RequestResult<DataAccessor> doMultipartRequest(String url, Map params,
                Map headers, Map fileData) {
            // The file data is dropped; params and headers are passed on as in the form request.
            return doRequest(url, null, params, headers);
        }

        @Override
        public RequestResult<DataAccessor> doRequest(String url, DataAccessor dataTree, Map parameters,
                Map requestHeaders) {
            // Every overload ends here. The stub reads none of the method, parameters or headers,
            // so all requests get the same stubbed reply.
            return doRequest(url, dataTree, 0, parameters, requestHeaders);
        }

        @Override
        public RequestResult<DataAccessor> doRequest(String url, DataAccessor dataTree, int requestMethod,
                Map parameters, Map headers) {

            // A stubbed RequestResult wins and is returned as the same object on every call.
            // Otherwise a new result is built from the DataAccessor and error stubs.
            RequestResult<DataAccessor> result = nextRequestResultResponse;
            if (result == null) {
                if (nextDataAccessorResponse != null || nextError != null) {
                    result = new RequestResult<DataAccessor>();
                    result.setError(nextError);
                    result.setResult(nextDataAccessorResponse);
                }
            }
            if (result != null) {
                // The requested URL is recorded on the result, overwriting any URL from an earlier
                // request.
                result.setUrl(url);
            }
            // Null when no stub is set.
            return result;
        }

        @Override
        public void invalidateCache(String key) {
        }
    }


    /**
     * Static because FakeRequestExecutor is a static nested class with no reference to a test
     * case. All instances and tests share these values.
     */
    private static DataAccessor nextDataAccessorResponse;
    private static RequestResult<DataAccessor> nextRequestResultResponse;
    private static Throwable nextError;


    /**
     * Each {@code ContentProviderTestCase} must provide an appropriate {@code ContentProvider} instance.
     *
     * @return On output, a new instance of {@link ContentProvider}.
     * @param info A wrapper around application meta data.
     */
    protected abstract T onCreateProvider(ProviderInfo info);


    /**
     * Each {@code ContentProviderTestCase} must provide an appropriate {@code Context} instance.
     *
     * @return On output, a new instance of {@link android.content.Context}.
     */
    protected abstract Context getContext();



}
