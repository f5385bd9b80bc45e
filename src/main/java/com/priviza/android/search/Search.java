/*
 * Base for a handler of SearchView query, close and suggestion events that holds a suggestions
 * adapter.
 */
package com.priviza.android.search;

import android.view.View;
import android.widget.SearchView;

import java.lang.reflect.Field;

public abstract class Search implements android.widget.SearchView.OnQueryTextListener, android.widget.SearchView.OnCloseListener,
  SearchView.OnSuggestionListener
{

  private SearchSuggestionsAdapter mSuggestionsAdapter;

  /**
   * @param v SearchView to lookup child from.
   * @param childName Name of child to find.
   */
  public View getSearchViewChild(View v, String childName)
  {
    final Class<?> idCls;
    final Field f;
    final int id;
    try
    {
      // Reads the name as a static int field of the platform's internal id class; any failure
      // prints the trace and yields null.
      idCls = Class.forName("com.android.internal.R$id");
      f = idCls.getDeclaredField(childName);
      id = f.getInt(null);
      return v.findViewById(id);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      return null;
    }
  }

}
