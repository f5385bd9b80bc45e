package com.priviza.android.form;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;

import com.priviza.android.model.Page;

/**
 * Bridges the gap between {@link Page} views and their embedded {@link Form}s.
 */
public class FormPage extends Page
{
	/** Provides a reference to the {@link Form} of the page. */
	Form form;

	/**
	 * Binds all form's views to their corresponding view information operations.
	 * @see Form#bind(Activity, View)
	 */
	public void bind(Activity context, View root) {
		// The form binds first. The layout is optional and bound after it.
		form.bind(context, root);
		if (getLayout() != null) getLayout().bind(root);
	}

	public void bind(Activity context, Cursor cursor) {
		form.bind(context, cursor);
		if (getLayout() != null) getLayout().bindViews(context);
	}

	/**
	 * Binds all the views defined in the layout and the form to corresponding handlers
	 * @param context Activity which hosts the parent View to bind the form to
	 * */
	public void bind(Activity context) {
		form.bindViews(context);
		if (getLayout() != null) getLayout().bindViews(context);
	}

	public void bindData(View root, Cursor cursor) {
		form.bindData(root, cursor);

		if (getLayout() != null) getLayout().bindData(root, cursor);
	}

	public FormAction getFormAction() { return form.getAction(); }

	public void bindForm(View root, Cursor cursor, FormSubmitter action) {
		// Clearing first means only views bound in this pass count as bound, and stale validators
		// are dropped.
		action.clearBounds();

		form.setFormSubmitter(action);
		form.bind(root, cursor);
		// The submitter is attached only for this bind, so later binds don't register fields into
		// it.
		form.setFormSubmitter(null);
	}

	@Override public void finishInflating() {
		super.finishInflating(true);

		// The layout is configured for the form before the form gets the page host and finishes
		// inflating.
		configureLayout(form);

		form.setHost(getHost());
		form.finishInflating();
	}
}
