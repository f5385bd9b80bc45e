/*
 * Draws the current tab page into a bitmap and opens ViewFinderActivity with it, along with
 * vertical positions of the view finder placeholder and the tabs. Those positions are taken
 * relative to the view four parents above root.
 */
package com.norverix.android.viewfinder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.priviza.android.action.Event;
import com.priviza.android.action.SimpleActionWithAnalytics;
import com.priviza.android.bind.BindView;
import com.priviza.android.bind.BindingClass;
import com.norverix.android.R;

/**
 * Takes a snapshot of the current page and opens the View Finder Activity with it.
 */

@BindingClass
public class ShowViewFinderAction extends SimpleActionWithAnalytics {

  @BindView(R.id.directory_tabs)
  private View root;

  @BindView(R.id.sliding_tabs)
  private View tabs;

  @BindView(R.id.viewfinder_placeholder)
  private View viewfinder;

  public ShowViewFinderAction() {
  }

  @Override
  public void doAction(Event event) {
    // root must already be laid out; a zero width or height makes createBitmap throw.
    Bitmap snapshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(snapshot));

    int [] viewfinderTop = new int[2];
    int [] tabsTop = new int[2];
    viewfinder.getLocationOnScreen(viewfinderTop);
    tabs.getLocationOnScreen(tabsTop);

    // Each offset is a screen y minus that ancestor's y; for example, a placeholder at 300 with
    // the ancestor at 75 gives 225. The ancestor's y is passed as the last argument.
    ViewFinderActivity.start(event.getContext(), snapshot, viewfinderTop[1] - (int)((View)root.getParent().getParent().getParent().getParent()).getY(), tabsTop[1] - (int)((View)root.getParent().getParent().getParent().getParent()).getY(), (int)((View)root.getParent().getParent().getParent().getParent()).getY());
  }
}
