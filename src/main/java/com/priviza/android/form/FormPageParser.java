/*
 * Builds FormPage objects from XML: the base PageParser walks the document and hands each tag
 * here, where "form", "validation-groups" and "page" are handled. A "form" tag yields a Form whose
 * action is either an instance of the class named by its "action" attribute or, when that
 * attribute is absent or the class cannot be instantiated, a FormSubmitter built from the method,
 * host, path and format attributes. While the form's layout is read, currentForm is set so that
 * cell layouts created in that window receive the form's submitter. When parsing ends, the page's
 * host and modifiers are copied onto the form and the page finishes inflating.
 */
package com.priviza.android.form;

import android.content.Context;
import android.text.TextUtils;

import com.priviza.android.action.AsyncAction;
import com.priviza.android.bind.Layout;
import com.priviza.android.logging.Logger;
import com.priviza.android.parse.PageParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Used to configure {@link FormPage}s at runtime.
 */
public class FormPageParser extends PageParser<FormPage> {
	/**
	 * Non-null only while readForm is reading the form's layout; getLayoutForCell uses it to pass
	 * the form's submitter to cells.
	 */
	private Form currentForm;

	public FormPageParser() { super(FormPage.class); }

	@Override protected boolean onParseTag(Context context, XmlPullParser parser, FormPage currentPage, String name)
			throws XmlPullParserException, IOException {
		// Returning true marks the tag as handled; "validation-groups" writes into
		// currentPage.form, so it relies on a "form" tag having been parsed first, and names other
		// than these three yield false.
		if ("form".equals(name)) {
			currentPage.form = readForm(context, parser, currentPage);
			return true;
		}
		else if ("validation-groups".equals(name)) {
			/* validation groups section */
			currentPage.form.setValidationGroups(readValidationGroups(context, parser));
			return true;
		}
		else return "page".equals(name);
	}

	@Override
	protected void onParseComplete(FormPage currentPage) {
		// Runs after every tag is read, so the page's final host and modifiers reach the form
		// before the page inflates.
		currentPage.form.setHost(currentPage.getHost());
		currentPage.form.setModifiers(currentPage.getModifiers());
		currentPage.finishInflating();
	}

	@Override protected Layout getLayoutForCell(String name) {
		Layout layout = super.getLayoutForCell(name);

		// Cells created outside a form find currentForm null and get no submitter.
		if (currentForm != null) layout.setFormSubmitter(currentForm.getFormSubmitter());

		return layout;
	}

	/**
	 * Reads and parses data contained within a form tag
	 */
	private Form readForm(Context context, XmlPullParser parser, FormPage page)
			throws XmlPullParserException, IOException {
		Form form = createForm();

		onLayoutCreated(form);

		currentForm = form;

		// parseBoolean gives false for a missing attribute, so collecting all errors must be
		// switched on explicitly.
		boolean allErrors = Boolean.parseBoolean(parser.getAttributeValue(null, "all-errors"));

		// The raw "id" text becomes the submit action id, while setId gets the resolved resource
		// id.
		form.setSubmitActionId(parser.getAttributeValue(null, "id"));
		form.setId(getResourceId(context, parser, "id"));

		String action = parser.getAttributeValue(null, "action");
		String uri = parser.getAttributeValue(null, "uri");
		form.setType(parser.getAttributeValue(null, "type"));

		String method = parser.getAttributeValue(null, "method");
		String host = resolveString(context, parser.getAttributeValue(null, "host"));
		String path = parser.getAttributeValue(null, "path");
		String format = parser.getAttributeValue(null, "format");

		if (action == null) {
			Logger.getGlobal().log("Creating a standard form.");
			// The standard submitter is attached only when "path" is non-empty; otherwise the form
			// is left with no action.
			attachStandardSubmitter(page, form, method, host, path, format);
		}
		else {
			try {
				// Any Throwable from reflection, such as an unknown class, a class that is not a
				// FormAction or one without a usable no-argument constructor, falls back to the
				// standard submitter below.
				final FormAction formAction = (FormAction) Class.forName(action).newInstance();
				form.setAction(formAction);

				if (formAction instanceof AsyncAction) ((AsyncAction) formAction).setUri(uri);
				Logger.getGlobal().log("Creating a custom form.");
			}
			catch (Throwable e) {
				attachStandardSubmitter(page, form, method, host, path, format);

				if (logStackTraces()) e.printStackTrace();
			}
		}

		// These setters run on both branches, after the action has been chosen.
		form.setHost(host);
		form.setFormat(format);
		form.setMethod(method);
		form.setPath(path);
		form.setType(parser.getAttributeValue(null, "type"));
		form.setCollectAllErrors(allErrors);

		readLayout(context, parser, form, page);
		// Cleared once the layout is read, so later cells are not tied to this form's submitter.
		currentForm = null;

		return form;
	}

	private void attachStandardSubmitter(FormPage page, Form form, String method, String host, String path, String format) {
		if (!TextUtils.isEmpty(path)) form.setAction(createFormSubmitter(page, method, host, path, format));
	}

	protected FormSubmitter createFormSubmitter(FormPage page, String method, String host, String path, String format) {
		FormSubmitter submitter = new FormSubmitter();

		submitter.setHost(host, page.getModifiers());
		submitter.setUri(path);
		submitter.setRequestMethod(method);
		submitter.setFormat(format);

		return submitter;
	}

	protected Form createForm() { return new Form(); }
}
