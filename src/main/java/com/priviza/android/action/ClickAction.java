/*
 * Turns each click on a view into an action run, passing the clicked view inside an Event.
 */
package com.priviza.android.action;

import android.view.View;

public class ClickAction extends AsyncAction implements View.OnClickListener {

	public ClickAction() {
		super();
	}

	@Override
	public void onClick(View v) {
		onAction(new EventImpl(v));
	}
}
