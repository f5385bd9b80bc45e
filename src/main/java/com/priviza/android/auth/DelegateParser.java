/*
 * Builds a map from each delegate element's name attribute to a new instance of the class named by
 * its cls attribute, made by reflection through the no-argument constructor. Other tags go to
 * skip. A delegate whose class cannot be loaded, created or cast is printed to the error stream
 * and left out of the map.
 */
package com.priviza.android.auth;

import android.content.Context;

import com.priviza.android.parse.BaseParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser for authentication objects.
 */
public class DelegateParser extends BaseParser<Map<String, AuthenticateFacade>> {
  private static final String ns = null;

  @Override
  public Map<String, AuthenticateFacade> parse(Context context,
                                               XmlPullParser parser)
      throws IOException, XmlPullParserException {

    Map<String, AuthenticateFacade> delegates = new HashMap<>();

    while (parser.next() != XmlPullParser.END_TAG) {
      if (parser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }

      String tagName = parser.getName();
      switch (tagName) {
        case "whoami":
          skip(parser);
          break;
        case "delegate":
          String name = parser.getAttributeValue(ns, "name");
          String inflaterClassName = parser.getAttributeValue(ns, "cls");
          AuthenticateFacade source;
          try {
            Class cls = Class.forName(inflaterClassName);
            source = (AuthenticateFacade) cls.newInstance();
            delegates.put(name, source);
          } catch (Throwable e) {
            e.printStackTrace();
          }
          // This steps past the delegate's own end tag, so delegate elements are expected to be
          // empty. If one had content, the loop's next call could reach an END_TAG and return
          // early.
          parser.next();
          break;

        case "authenticate":
          skip(parser);
          break;
        default:
          skip(parser);
      }
    }

    return delegates;
  }
}
