/*
 * Runs GraphContentProvider on the ContentProviderTestCase harness, with the graph spec and
 * FakeRequestExecutor. Canned responses are queued with setNextResponse, and the spec's list is
 * queried by URI. The first test checks the rows and the URL the request went to. The second
 * checks that a failure reaches the caller as an error extra on the returned cursor, not as an
 * exception.
 */
package com.priviza.android.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.norverix.android.R;
import com.norverix.android.maps.graph.GraphContentProvider;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.JSONDataAccessor;
import com.priviza.android.net.RequestResult;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/** A provider test on the framework's harness: the graph spec's list, answered by a stub. */
@RunWith(RobolectricTestRunner.class)
public class GraphProviderTest extends ContentProviderTestCase<GraphContentProvider> {

  private static final String ROWS =
      "[{\"id\":\"1\",\"display_name\":\"Main Entrance\"},{\"id\":\"2\",\"display_name\":\"Lobby\"}]";

  @Before
  public void setUp() {
    // The harness's setup and tearDown are called from these JUnit 4 hooks so that they run around
    // each test.
    setup();
  }

  @After
  public void tearDownProvider() {
    tearDown();
  }

  @Override
  protected GraphContentProvider onCreateProvider(ProviderInfo info) {
    // Authority and metadata are set on the ProviderInfo before the provider is created; the
    // metadata names the spec resource and the request executor class.
    info.authority = "com.norverix.android.graph";
    info.metaData = new ContentProviderBundleBuilder().setSpecId(R.xml.graph)
        .setRequestExecutorClass(FakeRequestExecutor.class).build();
    return new GraphContentProvider();
  }

  @Override
  protected Context getContext() {
    return RuntimeEnvironment.getApplication();
  }

  @Test
  public void listIsTheStubbedResponseOfTheSpecsUrl() throws Exception {
    RequestResult<DataAccessor> response = new RequestResult<>();
    response.setResult(new JSONDataAccessor(new JSONArray(ROWS)));
    setNextResponse(response);
    // The URI fragment names the spec's list page.
    Cursor list = queryWithUri(Uri.parse("content://com.norverix.android.graph#list"));
    assertEquals(2, list.getCount());
    list.moveToLast();
    assertEquals("Lobby", list.getString(list.getColumnIndex("display_name")));
    // The URL is read back from the response object after the query, so it is recorded on the
    // queued response during the request; the expected value is the local_server string plus
    // /graph.json.
    assertEquals(getContext().getString(R.string.local_server) + "/graph.json", response.getUrl());
  }

  @Test
  public void failedListAnswersACursorCarryingTheError() throws Exception {
    Uri list = Uri.parse("content://com.norverix.android.graph#list");
    // Here the accessor is queued on its own rather than inside a RequestResult, and this query
    // succeeds, so the failure below follows a working query.
    setNextResponse(new JSONDataAccessor(new JSONArray(ROWS)));
    assertEquals(2, queryWithUri(list).getCount());

    IOException offline = new IOException("offline");
    setNextResponse(offline);
    // assertSame requires that the cursor's extras carry, under the key error, the very
    // IOException instance that was queued.
    assertSame(offline, queryWithUri(list).getExtras().getSerializable("error"));
  }
}
