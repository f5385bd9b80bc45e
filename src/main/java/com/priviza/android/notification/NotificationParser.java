/*
 * Reads the notification XML into a NotificationCenter in one forward pass over pull-parser
 * events. Each known child of the root goes to a reader that consumes events up to that element's
 * end tag. The main loop then resumes at the next sibling and stops at the first END_TAG it meets,
 * expected to be the root's. Payload identifiers become typed defaults. link-resolver cases are
 * added to a FirstMatchOperation evaluated against the link. registration picks either a custom
 * class or a SimpleDeviceRegister built from attributes.
 */
package com.priviza.android.notification;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.priviza.android.parse.BaseParser;
import com.priviza.android.script.AccessUtil;
import com.priviza.android.script.Evaluator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class NotificationParser extends BaseParser<NotificationCenter> {
	
	@Override
	public NotificationCenter parse(Context ctx, XmlPullParser parser) throws XmlPullParserException, IOException {
		return read(ctx, parser);
	}
	
	private NotificationCenter read(Context ctx, XmlPullParser parser) throws XmlPullParserException, IOException {
		NotificationCenter center = new NotificationCenter();
		
		// Ends on any END_TAG the loop itself reaches, so every reader below must consume its own
		// end tag.
		while(parser.next() != XmlPullParser.END_TAG) {
			if(parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			String name = parser.getName();
			
			// The root start tag is read here too and not skipped. Unknown elements below it are
			// skipped along with their children.
			switch(name) {
				case "payload-identifiers":
					center.setPayloadIdentifiers(readPayloadIdentifiers(ctx, parser));
					break;
				case "link-resolver":
					center.setLinkResolver(readLinkResolver(ctx, parser));
					break;
				case "actions": 
					center.setActions(readActions(ctx, parser, null));
					break;
				case "registration":
					DeviceRegister register;
					
					String className = parser.getAttributeValue(null, "cls");
					
					if(!TextUtils.isEmpty(className)) {
						register = (DeviceRegister) AccessUtil.newInstance(className);
					} else {
						SimpleDeviceRegister simpleRegister = new SimpleDeviceRegister();
						register = simpleRegister;
						
						simpleRegister.method = parser.getAttributeValue(null, "method");
						simpleRegister.host = getString(ctx, parser, "host");
						simpleRegister.path = getString(ctx, parser, "path");
					}
					
					center.setDeviceRegister(register);
					
					// registration is expected to be an empty element. This call consumes its
					// END_TAG so the main loop does not stop on it.
					parser.next();
					break;
				default:
					// Depth 1 is the root. Its start tag is let through, so the loop walks into
					// its children.
					if(parser.getDepth() > 1)
						skip(parser);
					break;
			}
		}
		
		return center;
	}
	
	private Map<String, PayloadIdentifier> readPayloadIdentifiers(Context ctx, XmlPullParser parser) throws IOException, XmlPullParserException {
		Map<String, PayloadIdentifier> map = new HashMap<>();
		
		// Each identifier element is expected to be empty, and the next() below consumes its end
		// tag. For duplicate names, the later one wins.
		while(parser.next() != XmlPullParser.END_TAG) {
			if(parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			String                 name = parser.getName();
			PayloadIdentifier payload = readPayloadIdentifier(ctx, parser, name);
			
			map.put(name, payload);
			parser.next();
		}
		
		return map;
	}
	
	private PayloadIdentifier readPayloadIdentifier(Context ctx, XmlPullParser parser, String name) throws IOException, XmlPullParserException {
		PayloadIdentifier payload    = new PayloadIdentifier();
		String                val    = parser.getAttributeValue(null, "default");
		String               type    = parser.getAttributeValue(null, "default-type");
		
		payload.setName(name);
		
		// Both default and default-type are needed. Otherwise the default stays null,
		// getDefaultAsString gives "null", and getDefaultAsInt throws.
		if(!TextUtils.isEmpty(type) && !TextUtils.isEmpty(val)) {
			payload.setDefaultValue(readValue(ctx, type, val));
		}
		
		return payload;
	}
	
	private Object readValue(Context ctx, String type, String val) {
		Object obj = null;
		
		// An unknown type yields null. Malformed numbers throw NumberFormatException out of parse.
		if("integer".equals(type))
			obj = Integer.parseInt(val);
		else if("boolean".equals(type))
			obj = Boolean.parseBoolean(val);
		else if("long".equals(type))
			obj = Long.parseLong(val);
		else if("uri".equals(type))
			obj = Uri.parse(val);
		else if("id".equals(type))
			obj = getResourceId(ctx, val, "id");
		else if("res".equals(type))
			obj = getResourceId(ctx, val);
		else if("res-string".equals(type))
			obj = ctx.getString(getResourceId(ctx, val));
		else if("class".equals(type)) {
			try {
				// A class that cannot be found is printed and leaves the default null.
				obj = Class.forName(val);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return obj;
	}
	
	private LinkResolver readLinkResolver(Context ctx, XmlPullParser parser) throws IOException, XmlPullParserException {
		LinkResolver                          resolver    = new LinkResolver();
		// Cases are added in document order, each keyed by its "is" attribute and evaluated
		// against the link parameter.
		Evaluator.SwitchOperation               op    = new Evaluator.FirstMatchOperation(new String[]{"${link}"});
		
		resolver.condition = Evaluator.of(op);
		
		while(parser.next() != XmlPullParser.END_TAG) {
			if(parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			
			String name = parser.getName();
			
			switch(name) {
				case "case":
					String suffix          = parser.getAttributeValue(null, "is"         );
					LaunchInfo info        = new LaunchInfo();
					   info.component   = parser.getAttributeValue(null, "component");
					   info.params      = readParams(ctx, parser);
					
					op.addCase(new Evaluator.Case<LaunchInfo>().setIsClause(suffix, info));
					
					break;
				default:
					// Other elements inside link-resolver are skipped with their children.
					skip(parser);
					break;
			}
		}
		
		return resolver;
	}
}
