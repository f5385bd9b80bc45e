/*
 * Wires a search box to suggestions from the graph content provider's "data_search" set. With a
 * ListView, results fill that list: every text change starts a background query on the supplied
 * executor, an empty-string query fills the list at once, and each resulting cursor is swapped
 * into the adapter on the UI thread through textView.post. Without a ListView, the adapter is
 * attached to the AutoCompleteTextView itself and this method starts no queries. In both modes a
 * tap wraps the adapter's item for that row in a BasicReader and passes it to the listener.
 */
package com.norverix.android.maps;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.priviza.android.adapter.NoSQLListAdapter;
import com.priviza.android.cursor.BasicReader;
import com.norverix.android.maps.graph.GraphRestClient;

import java.util.concurrent.ExecutorService;

public class SuggestionsUtil
{
    /**
     * Receives the text view that was searched and a BasicReader over the cursor the adapter
     * returned for the tapped position.
     */
    public interface OnSuggestionClickListener
    {
        public void onSuggestionClick(AutoCompleteTextView textView, BasicReader suggestion);
    }

    /**
     * The executor is required when listView is non-null, because every query runs on it. It is
     * ignored otherwise. The listener may be null, in which case taps do nothing.
     */
    public static void add(final AutoCompleteTextView textView, ListView listView, final ExecutorService service, final OnSuggestionClickListener listener)
    {
        Context context = textView.getContext();
        // Binds the "display_name" column of each row to the single text view of
        // simple_list_item_1.
        final NoSQLListAdapter adapter = new NoSQLListAdapter(android.R.layout.simple_list_item_1, new String[]{"display_name"}, new int[]{android.R.id.text1});
        final GraphRestClient graphRestClient = new GraphRestClient(context, "data_search");

        if (listView != null)
        {
            listView.setAdapter(adapter);
            textView.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count)
                {
                    // The list is made visible on every change, so hiding it elsewhere lasts only
                    // until the next keystroke.
                    listView.setVisibility(View.VISIBLE);
                    service.execute(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Runs on the executor thread because the resolver query blocks. The
                            // current text, as a string, becomes the search term.
                            final Cursor cursor = graphRestClient.getData(s.toString()).getResult();
                            // The adapter may only be changed on the UI thread. post queues the
                            // swap on the view's main-thread handler.
                            textView.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    adapter.swapCursor(cursor);
                                }
                            });
                        }
                    });
                }

                @Override
                public void afterTextChanged(Editable s)
                {

                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The cast relies on the adapter handing out a Cursor for each position.
                    Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
                    if (listener != null)
                        listener.onSuggestionClick(textView, new BasicReader(cursor));
                }
            });

            // Fills the list with the empty-search results before the user types anything.
            service.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    final Cursor cursor = graphRestClient.getData("").getResult();
                    textView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            adapter.swapCursor(cursor);
                        }
                    });
                }
            });
        }
        else
        {
            // With no separate list, the AutoCompleteTextView's own dropdown shows the adapter's
            // rows.
            textView.setAdapter(adapter);
            textView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
                    if (listener != null)
                        listener.onSuggestionClick(textView, new BasicReader(cursor));
                }
            });
        }
    }

    /**
     * Passing a null listView selects dropdown mode, so the null executor is never touched.
     */
    public static void add(AutoCompleteTextView textView, OnSuggestionClickListener listener)
    {
        add(textView, null, null, listener);
    }
}
