/*
 * Reads graph nodes from the app's graph content provider through a ResolverProxy. Each client
 * targets one data set, named at construction and appended to the content URI after '#'. getData
 * searches rows flagged as landmarks for the given text. getNodeByHZId builds, but does not run, a
 * URI that narrows landmarks by hz_type and hz_id.
 */
package com.norverix.android.maps.graph;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.priviza.android.content.ResolverFactory;
import com.priviza.android.content.ResolverProxy;
import com.priviza.android.cursor.SearchCursorDelegate;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.RequestResult;

public class GraphRestClient implements IndoorGraph.Provider
{
    /**
     * The content URI with the data set after '#', for example "data_search" as SuggestionsUtil
     * passes it.
     */
    private String uriSting;
    private final ResolverProxy resolver;

    public GraphRestClient(Context context, String dataSet)
    {
        resolver = ResolverFactory.create(context);
        uriSting = "content://com.norverix.android.graph#" + dataSet;
    }

    @Override
    public RequestResult<Cursor> getData(String searchString)
    {
        // The query blocks on the calling thread, which is why SuggestionsUtil runs it on an
        // executor. The cursor is placed in the result as returned, with no error set.
        Uri uri = new SearchCursorDelegate.QueryBuilder(uriSting)
                .and("landmark", "true")
                .query(searchString)
                .build();
        Cursor cursor = resolver.query(uri);
        RequestResult<Cursor> result = new RequestResult<Cursor>();
        result.setResult(cursor);
        return result;
    }

    /**
     * Only builds the Uri. The caller must run it through a resolver to get a cursor.
     */
    public Uri getNodeByHZId(String hzId, String hzType)
    {
        return new SearchCursorDelegate.QueryBuilder(uriSting)
                .and("hz_type", hzType)
                .and("landmark", "true")
                .and("hz_id", hzId)
                .query("%")
                .build();
    }

    @Override
    public RequestResult<DataAccessor> postData(String path, DataAccessor accessor)
    {
        return null;
    }

    @Override
    public RequestResult<DataAccessor> putData(String path, DataAccessor accessor)
    {
        return null;
    }
}
