/*
 * Reads a standalone Form from XML by walking child elements and switching on their names: "name"
 * and "host" set text values, each "view" is collected into a list handed to the form at the end,
 * "modifier" entries are added, and a "form" tag supplies the id, type and an action class created
 * by reflection. Unknown elements are skipped.
 */
package com.priviza.android.form;

import android.content.Context;

import com.priviza.android.action.AsyncAction;
import com.priviza.android.model.ViewInfo;
import com.priviza.android.parse.BaseParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parsing forms and actions that could be stored in XML layout definitions of the application
 */
@SuppressWarnings({"WeakerAccess", "unused", "ImplicitArrayToString"})
public class FormParser extends BaseParser<Form>
{
	@Override public Form parse(Context context, XmlPullParser parser) throws XmlPullParserException, IOException {
		Form form = new Form();
		List<ViewInfo> views = new ArrayList<>();

		// The loop stops at the first END_TAG it meets, so each handler must consume its whole
		// element or the walk ends early.
		while ((parser.next() != XmlPullParser.END_TAG)) {
			if (parser.getEventType() != XmlPullParser.START_TAG) continue;

			switch (parser.getName()) {
			case "page": break;
			case "name": form.setName(readText(parser)); break;
			case "host": form.setHost(readText(parser)); break;
			case "view": views.add(readView(context, parser)); break;
			case "modifier": form.addModifier(readModifier(context, parser)); break;
			case "form":
				String actionClass = parser.getAttributeValue(null, "action");
				String uri = parser.getAttributeValue(null, "uri");
				form.setId(getResourceId(context, parser, "id"));
				form.setType(parser.getAttributeValue(null, "type"));

				try {
					// A missing "action" attribute makes Class.forName throw; the exception is
					// caught and printed, so the form keeps no action and, unlike FormPageParser,
					// gets no fallback submitter.
					FormAction action = (FormAction) Class.forName(actionClass).newInstance();
					form.setAction(action);
					if (action instanceof AsyncAction) ((AsyncAction) action).setUri(uri);
				}
				catch (Throwable e) { e.printStackTrace(); }
				break;
			default: skip(parser); break;
			}
		}

		form.setViewInfos(views);

		return form;
	}
}
