/*
 * Reads the authentication XML element into an AuthenticationConfig, walking events until the end
 * tag of the element it started on. Each delegate element's cls becomes an AuthenticateFacade,
 * named or default, stored with its params. whoami is read as a page of SimpleWhoami, and each
 * activity delegate is created with its arguments and added to the group delegate. The
 * authenticate and activity-delegates wrappers are stepped into so their children are visited,
 * while unknown elements are skipped with all their children.
 */
package com.priviza.android.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.priviza.android.parse.BaseParser;
import com.priviza.android.parse.PageParser;
import com.priviza.android.script.AccessUtil;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AuthenticationConfigParser extends BaseParser<AuthenticationConfig> {
    private static final String ns = null;

    @Override
    public AuthenticationConfig parse(Context context, XmlPullParser parser) throws IOException, XmlPullParserException {
        AuthenticationConfig config = new AuthenticationConfig();
        config.delegates = new HashMap<>();
        // Stops at the END_TAG of the element this parse started on. Child elements are consumed
        // by the helpers, and end tags of the stepped-into wrappers below are passed over.
        int depth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && (type != XmlPullParser.END_TAG || parser.getDepth() > depth)) {
            // Text and end tags inside the element are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            switch (name) {
                case "delegate": {
                    String key = parser.getAttributeValue(ns, "name");
                    String delegate = parser.getAttributeValue(ns, "cls");
                    // Remembered so that the catch can tell whether the parser is still on this
                    // delegate's start tag.
                    int delegateDepth = parser.getDepth();

                    AuthenticateFacade facade;
                    try {
                        facade = (AuthenticateFacade) Class.forName(delegate).newInstance();
                        // An unnamed delegate becomes the default, and a later unnamed one
                        // replaces it. A repeated name replaces the earlier facade in delegates,
                        // but names keeps an entry for both facades.
                        if (!TextUtils.isEmpty(key)) {
                            config.delegates.put(key, facade);
                            config.names.put(facade, key);
                        } else {
                            config.defaultAuthFacade = facade;
                        }
                        Bundle params = readParams(context, parser);
                        config.delegateParams.put(facade, params);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        // If creating the class failed, the parser is still on the delegate's
                        // start tag, so its children are skipped; if readParams had already moved
                        // on, nothing is skipped.
                        if (parser.getEventType() == XmlPullParser.START_TAG && parser.getDepth() == delegateDepth) {
                            skip(parser);
                        }
                    }
                    break;
                }
                case "whoami": {
                    config.whoami = read(context, parser);
                    break;
                }
                case "authenticate":
                case "activity-delegates": {
                    // Nothing to read on the wrapper itself; the loop goes on into its children.
                    break;
                }
                case "activity-delegate": {
                    // Unlike the delegate case, exceptions here are not caught and leave parse.
                    ActivityDelegate activityDelegate = (ActivityDelegate) AccessUtil.newInstance(parser.getAttributeValue(ns, "name"));
                    Bundle args = readParams(context, parser);
                    activityDelegate.setArguments(args);
                    config.addActivityDelegateClass(activityDelegate);
                    break;
                }
                default:
                    // Skips the unknown element together with all of its children.
                    skip(parser);
            }
        }
        return config;
    }

    private Whoami read(Context context, XmlPullParser parser) throws IOException, XmlPullParserException {
        return new PageParser<>(SimpleWhoami.class).parse(context, parser);
    }
}
