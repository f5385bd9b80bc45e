/*
 * Defines the context handed to actions: the originating view, fragment, activity, cursor and
 * bundle, plus lookups and navigation helpers built on them. Builder collects these parts, and
 * build creates an EventImpl or a chosen subclass and then clears its own fields.
 */
package com.priviza.android.action;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.priviza.android.bind.Layout;
import com.priviza.android.script.AccessUtil;
import com.priviza.android.state.State;

/**
 * Captures the Android state an event was triggered in: the view, fragment, activity, cursor and bundle
 * it came from.
 */

public interface Event {

	boolean backPressIfPossible();

	void consume();

	boolean finishActivityIfPossible();

	boolean finishActivityIfPossible(int resultCode);

	@SuppressWarnings("unchecked")
	<T> T get(String fieldName);

	Activity getActivity();

	@SuppressWarnings("unchecked")
	<T extends RecyclerView.Adapter> T getAdapter();

	Bundle getArguments();

	Context getContext();

	/**
	 * Get the cursor used to source this event or from injection of dependent data later.
	 *
	 * @return the source cursor
	 */
	Cursor getCursor();

	Fragment getFragment();

	Layout getLayout();

	MenuItem getMenuItem();

	Bundle getPublishedFields();

	State getState();

	@SuppressWarnings("unchecked")
	<T> T getTag(int stateTagId);

	View getView();

	boolean isVisible();

	void rebindView();

	/**
	 * consume notifies the listener set here.
	 */
	void setOnConsumedListener(OnConsumedListener listener);

	interface OnConsumedListener {
		void onConsumed();
	}

	class Builder {

		private Fragment fragment;
		private View view;
		private Bundle bundle;
		private Cursor cursor;
		private Layout layout;

		public Builder setLayout(Layout layout) {
			this.layout = layout;
			return this;
		}

		public Builder setFragment(Fragment fragment) {
			this.fragment = fragment;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setBundle(Bundle bundle) {
			this.bundle = bundle;
			return this;
		}

		public Builder setCursor(Cursor cursor) {
			this.cursor = cursor;
			return this;
		}

		/**
		 * Fields are cleared after each build, so a reused builder starts empty and keeps no
		 * reference to the previous view or cursor.
		 */
		public Event build() {
			Event event = new EventImpl(fragment, layout, view, cursor, bundle);
			fragment = null;
			view = null;
			cursor = null;
			bundle = null;
			layout = null;
			return event;
		}

		@SuppressWarnings("unchecked")
		public <T extends Event> T build(Class<? extends Event> cls) {
			// The class is created by name with fragment, layout, view, cursor and bundle, in the
			// order EventImpl's five-argument constructor takes them. The cast to T is unchecked.
			T event = (T) AccessUtil.newInstance(cls.getName(), fragment, this.layout, view, cursor, bundle);
			fragment = null;
			view = null;
			cursor = null;
			bundle = null;
			layout = null;
			return event;
		}
	}
}
