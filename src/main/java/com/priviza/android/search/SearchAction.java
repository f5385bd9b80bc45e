package com.priviza.android.search;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.priviza.android.action.Event;
import com.priviza.android.action.FragmentAction;

public class SearchAction extends FragmentAction {
  private String header = "";
  private Uri uri;

  @Override
  protected void transact(Event event, FragmentManager fm) {
    // Looked up by container id rather than by the search tag.
    CoreUXSearchFragment sf = (CoreUXSearchFragment) fm.findFragmentById(container);

    // A local copy, so resolving "toggle" leaves the configured type unchanged.
    String type = this.type;

    // With a fragment present, "toggle" becomes "remove"; otherwise it becomes "add".
    if ("toggle".equals(type)) {
      // override the toggle type to harmonize add/remove/toggle for easy processing here
      // we know if we want to add or remove by checking if the current search fragment exists
      type = sf != null ? "remove" : "add";
    }

    // Remove/add the search fragment
    if ("remove".equals(type)) {
      // do nothing if we're already removed
      if (sf != null) {
        CoreUXSearchFragment.closeIfVisible(fm);
      }
    } else if (
            "add".equals(type)
                    // don't add if we've already got one hooked up
                    && sf == null
            ) {
      CoreUXSearchFragment.show(fm, uri, container, header);
    }
  }

  @Override
  public void onCreate(Bundle args) {
    super.onCreate(args);
    // Defaults to "" and becomes the header_title query parameter of the search uri.
    header = args.getString("suggestions_label", "");
    uri = args.getParcelable("uri");
  }
}
