/*
 * Turns XML resources or streams into screen model objects: layouts, views, cells, actions,
 * request modifiers, validation groups and parameter bundles. Most read methods expect the pull
 * parser on their element's start tag. They take its attributes, then walk child events up to the
 * element's END_TAG, passing nested elements to the matching read method or skipping them, so the
 * caller's loop resumes past that end tag. Resource references become ids through getResourceId,
 * and class names become instances through reflection. The parse overloads store the resource id,
 * name and parser in fields and end in parse(Context, XmlPullParser), whose result a subclass
 * supplies.
 */
package com.priviza.android.parse;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.ViewGroup;

import com.priviza.android.action.ActionInfo;
import com.priviza.android.action.CreationAware;
import com.priviza.android.action.ListenerInstaller;
import com.priviza.android.bind.AnimationGroup;
import com.priviza.android.bind.Binder;
import com.priviza.android.bind.Decorator;
import com.priviza.android.bind.Layout;
import com.priviza.android.bind.ViewInitializer;
import com.priviza.android.data.RequestModifier;
import com.priviza.android.data.RequestModifierImpl;
import com.priviza.android.data.ResponseTransformer;
import com.priviza.android.form.OnDataLoadedListener;
import com.priviza.android.form.Validators;
import com.priviza.android.form.validation.ValidationGroup;
import com.priviza.android.logging.Logger;
import com.priviza.android.model.AdapterViewInfo;
import com.priviza.android.model.ArrayViewInfo;
import com.priviza.android.model.CellInfo;
import com.priviza.android.model.ConditionalViewInfo;
import com.priviza.android.model.Page;
import com.priviza.android.model.ViewInfo;
import com.priviza.android.net.JSONOperationDataPath;
import com.priviza.android.script.AccessUtil;
import com.priviza.android.script.Behavior;
import com.priviza.android.script.Evaluator;
import com.priviza.android.script.VariableUtil;
import com.priviza.android.util.Alias;
import com.priviza.android.util.DataPath;
import com.priviza.android.util.JSONOperation;
import com.priviza.android.util.StringUtil;
import com.priviza.android.util.UriUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseParser<T> {

  /**
   * Null namespace for attribute lookups, which makes XmlPullParser match attributes by name
   * alone.
   */
  protected static final String ns = null;

  /**
   * Reads the system property on every call. The result is true only when the property is set to
   * "true" in any letter case, so by default the traces guarded by it are not printed.
   */
  protected static boolean logStackTraces() {
    return Boolean.parseBoolean(System.getProperty ("com.priviza.debug.log_parser_stack_traces"));
  }

  /**
   * Same rule for the property that turns on logging of defaults this parser assumed, such as a
   * missing span.
   */
  protected static boolean logMostlySafeInferences() {
    return Boolean.parseBoolean(System.getProperty ("com.priviza.debug.log_parser_inferences"));
  }

  /**
   * Id and full name of the XML resource last parsed or set. Parsing a stream leaves both
   * unchanged.
   */
  private int resId;
  private String resName;
  /**
   * Parser of the document being read, set by each parse overload before parsing starts or by
   * setPullParser.
   */
  private XmlPullParser pullParser;

  public void setPullParser (XmlPullParser pullParser) {
    this.pullParser = pullParser;
  }

  /**
   * Reads the "id" attribute. A value starting with "@" is parsed as a reference, anything else is
   * looked up as a plain name of the given resource type, and a missing attribute gives 0.
   */
  public static int getResourceId (Context context, XmlPullParser xmlParser, String type) {
    String resourceValue = xmlParser.getAttributeValue(null, "id");
    int resourceId = 0;
    if (resourceValue != null) {
      if (resourceValue.startsWith("@")) {
        resourceId = getResourceId (context, resourceValue);
      } else {
        resourceId = getResourceId (context, resourceValue, type);
      }
    }
    return resourceId;
  }

  /**
   * Same as the overload above but for any attribute, so callers can resolve, for example, a
   * "layout" attribute as a layout resource.
   */
  public static int getResourceId (Context context, XmlPullParser xmlParser, String att, String type) {
    String resourceValue = xmlParser.getAttributeValue(null, att);
    int resourceId = 0;
    if (resourceValue != null) {
      if (resourceValue.startsWith("@")) {
        resourceId = getResourceId (context, resourceValue);
      } else {
        resourceId = getResourceId (context, resourceValue, type);
      }
    }
    return resourceId;
  }

  /** 
   * format: "@type/id" 
   */
  public static int getResourceId(Context context, String resourceValue) { 
    // Splitting on "@" or "/" keeps a leading empty piece. "@string/title" yields ["", "string",
    // "title"] and is looked up as name title of type string. "@123" yields ["", "123"] and is
    // taken as the literal id 123. Any other shape is logged and gives 0, and so does an empty or
    // null value.
    int resourceId = 0;
    if (!TextUtils.isEmpty(resourceValue)) {
      String[] ids = resourceValue.split("@|/");
      if (ids.length == 2 && StringUtil.couldBeAnInteger(ids[1])) { //just a number reference
        resourceId = Integer.parseInt(ids[1]);
      } else if (ids.length == 3) {
        resourceId = getResourceId (context, ids[2], ids[1]);
      } else {
        Logger.getGlobal().log ("Incomprehensible resource reference: '" + resourceValue + "'");
      }
    }
    return resourceId;
  }

  /**
   * Callers in this class, such as readLayout and readActions, treat a returned 0 as not found.
   */
  public static int getResourceId (Context context, String identifier, String resourceType) {
    return ParseUtil.getResourceId(context, identifier, resourceType);
  }

  public XmlPullParser getPullParser() {
    return pullParser;
  }

  /** 
   * Support references to static constants.
   * For example: android.R.integer.config_shortAnimTime 
   */
  protected static String resolveReferenceIfNecessary(Context context, String value) {
    // Any failure, such as an unknown class or a field that is not public and static, is caught
    // and the input is returned as it was; a null value returns at once.
    try {
      if (value == null) return value;

      if (value.contains(":") || value.startsWith("/")) {
        if (value.startsWith("content://") && context != null) {
          value = UriUtil.resolvePackageName(context, value);
        } else {
          //it is fine. could be an android: reference
        }
      } else if (VariableUtil.hasVariablePart(value)) {
        //it is fine. there are variables in the string.
      } else {
        // Otherwise a dotted value is split at its last dot into a class name and a static field
        // name, and the field's value replaces the string; for a.b.C.NAME that is class a.b.C and
        // field NAME. Values without a dot, and fields holding null, stay unchanged.
        int dot = value.lastIndexOf(".");
        if (dot != -1) {
          String className = value.substring (0, dot);
          String fieldName = value.substring (dot + 1);
          Class <?> clazz = Class.forName(className);
          Field field = clazz.getField (fieldName);
          Object val = field.get (null);
          if (val != null) {
            value = String.valueOf(val);
          }
        }
      }
    } catch (Throwable e) {
      //not a resolvable reference, the value is used as it is
    }
    return value;
  }

  /**
   * Runs parse(Context, int) on AsyncTask's pool with the application context and delivers the
   * result to the listener in onPostExecute on the main thread. Any Throwable in the background
   * yields null for the listener. resId is set at once, while resName is set only when the
   * background parse reaches it.
   */
  public void parse (final Context context, final int resourceId, final OnDataLoadedListener<T> listener) {
    this.resId = resourceId;
    final Context appContext = context.getApplicationContext();
    AsyncTask<Void, Void, T>task = new AsyncTask<Void, Void, T>() {
      @Override
      protected T doInBackground(Void... params) {
        T object = null;
        try {
          object= parse (appContext, resourceId);
        } catch (Throwable e) {
          if (logStackTraces())
            e.printStackTrace();
        }

        return object;
      }

      @Override
      protected void onPostExecute (T object) {
        if (listener != null)
          listener.onDataLoaded(object);
      }
    };

    // THREAD_POOL_EXECUTOR lets several parses run in parallel instead of queueing on AsyncTask's
    // serial default executor.
    task.executeOnExecutor (AsyncTask.THREAD_POOL_EXECUTOR);
  }

  public int getResId(){
    return resId;
  }

  public String getResourceName() {
    return resName;
  }
  
  /**
   * A zero id is ignored and leaves both fields as they were. Otherwise the name comes from
   * Resources.getResourceName, which throws for an id the resources don't hold.
   */
  public void setResId(int resId, Context context) {
  	if (resId != 0) {
  		this.resId = resId;
  		resName = context.getResources().getResourceName(resId);
  	}
  }

  /**
   * Id, name and parser are set before parsing, so subclass code can read them through the getters
   * during the parse. The resource parser is closed in finally, even when parsing throws.
   */
  public T parse(Context context, int resourceId) 
      throws XmlPullParserException, IOException {
    this.resId = resourceId;
    this.resName = context.getResources().getResourceName(this.resId);
    XmlResourceParser resourceParser = context.getResources().getXml(resourceId);
    this.pullParser = resourceParser;
    try {
      return parse(context, pullParser);
    } finally {
      resourceParser.close();
    }
  }

  public T parse(Context context, InputStream inputStream) 
      throws XmlPullParserException, IOException {
    // Namespace processing is turned off and the encoding is left null so the parser detects it.
    // The stream is not closed here, so it stays with the caller.
    this.pullParser = Xml.newPullParser();
    this.pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
    this.pullParser.setInput(inputStream, null);
    return parse(context, pullParser);
  }
  
  /**
   * Returns null here. Both overloads above end in this call, so a subclass overriding it supplies
   * the parse result.
   */
  public T parse (Context context, XmlPullParser xmlParser) 
      throws XmlPullParserException, IOException {
    return null;
  }

  /**
   * Reads the text of the given tag. An empty itemValue tag yields an empty string.
   */
  protected String read (XmlPullParser xmlParser, String tagName) throws IOException, XmlPullParserException {
    //an empty itemValue tag has no text to read
    if ("itemValue".equals (tagName) && xmlParser.isEmptyElementTag ()) {
      // nextTag moves from the self-closing start tag onto its END_TAG, the same place the normal
      // path ends.
      xmlParser.nextTag(); //move on
      return "";
    }

    // require throws XmlPullParserException unless the parser is on the named start tag before
    // readText and on the named end tag after it, so a malformed element fails here instead of
    // being misread.
    xmlParser.require(XmlPullParser.START_TAG, null, tagName);
    String text = readText(xmlParser, tagName);
    xmlParser.require(XmlPullParser.END_TAG, null, tagName);
    return text;
  }

  /**
   * Reads a single text node. If the next event is TEXT, its text is taken and the parser moves to
   * the following tag. Otherwise the result is "" and the parser stays on that event, for example
   * the END_TAG of an empty element. Errors are caught and return whatever was read so far.
   */
  protected String readText (XmlPullParser xmlParser) {
    String result = "";
    try {
      if (xmlParser.next() == XmlPullParser.TEXT) {
        result = xmlParser.getText();
        xmlParser.nextTag();
      }
    } catch (Throwable e) {
      if (logStackTraces())
        e.printStackTrace();
    }
    return result;
  }

  /**
   * Reads the text up to the end of the given tag; br tags become line breaks.
   * @param xmlParser the parser to read the text from.
   * @param tagName the tag whose text is read.
   * @return the text read, or an empty string.
   */
  protected String readText (XmlPullParser xmlParser, String tagName) {
    String text = "";
    try {
      if (xmlParser.next() == XmlPullParser.TEXT) {
        text = xmlParser.getText();
        xmlParser.nextTag();

        // For <itemValue>a<br/>b</itemValue>, "a" is read first. The br start tag then adds a line
        // break, its end tag only updates the name, and the TEXT "b" is appended. The loop ends on
        // the itemValue END_TAG, giving "a\nb" with the parser on that end tag, as read()
        // requires.
        String name = xmlParser.getName();
        while (!name.equals(tagName)) {
          if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
            if ("br".equals (name))
              text += "\n";
          }
          // name changes only on tag events, so the loop ends on the first start or end tag named
          // tagName, which in well-formed input is the element's own end tag.
          xmlParser.next();

          if (xmlParser.getEventType() == XmlPullParser.TEXT) {
            text += xmlParser.getText();
          } else if (xmlParser.getEventType() == XmlPullParser.START_TAG
              || xmlParser.getEventType() == XmlPullParser.END_TAG) {
            name = xmlParser.getName();
          }
        }
      }
    } catch (Throwable e) {
      if (logStackTraces())
        e.printStackTrace();
    }

    return text;
  }

  protected void skip(XmlPullParser xmlParser) throws XmlPullParserException, IOException {
    // Must start on a START_TAG. depth counts open elements, so the loop returns on the END_TAG
    // that closes this element; <a><b/></a> goes 1, 2, 1, 0.
    if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
      throw new IllegalStateException();
    }
    int depth = 1;
    while (depth != 0) {
      switch (xmlParser.next()) {
      case XmlPullParser.END_TAG:
        depth--;
        break;
      case XmlPullParser.START_TAG:
        depth++;
        break;
      }
    }
  }

  /**
   * An attribute value starting with "@" is replaced by the string resource it names, so that
   * reference must resolve to a string id. Any other value, including null, comes back unchanged.
   */
  protected String getString(Context context, XmlPullParser xmlParser, String name) {
    String value = xmlParser.getAttributeValue(null, name);
    if (value != null && value.startsWith("@")) {
      value = context.getString (getResourceId (context, value));
    }
    return value;
  }

  /**
   * Same rule as getString, for a value already read.
   */
  protected String resolveString(Context context, String value) {
    if (value != null && value.startsWith("@")) {
      value = context.getString (getResourceId (context, value));
    }
    return value;
  }

  protected RequestModifier readModifier (Context context, XmlPullParser xmlParser) 
      throws XmlPullParserException, IOException {
    String clsName = xmlParser.getAttributeValue(ns, "cls");
    RequestModifier modifier;
    // A cls attribute names a RequestModifier class built through its no-argument constructor, and
    // any failure there is rethrown as RuntimeException, which stops the parse. Without cls the
    // default implementation is used.
    if (clsName != null) {
      try {
        Class <?> asClass = Class.forName(clsName);
        modifier = (RequestModifier) asClass.newInstance();
      } catch (Throwable e) {
        throw new RuntimeException(e);
      }
    } else {
      modifier = new RequestModifierImpl();
    }
    String type = xmlParser.getAttributeValue(ns, "type");
    String provider = xmlParser.getAttributeValue(ns, "src");
    String alias = xmlParser.getAttributeValue(ns, "name");

    provider = UriUtil.resolvePackageName(context, provider);

    modifier.setType(type);
    modifier.setSource(provider);
    modifier.setName(alias);

    // readParams consumes the modifier's child param tags up to its END_TAG, so onCreate runs only
    // after the whole element is read, and the parser ends on that end tag.
    modifier.onCreate(context, readParams(context, xmlParser));
    return modifier;
  }

  /**
   * Collects each uri child as a name mapped to a parsed Uri, after resolving the value's package
   * part. A repeated name keeps the last value, and other children are skipped whole.
   */
  protected Map<String, Uri> readRequires(Context context, XmlPullParser xmlParser)
      throws XmlPullParserException, IOException {
    Map<String, Uri>requiredUris = new HashMap<String, Uri>();
    while (xmlParser.next() != XmlPullParser.END_TAG) {
      if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }
      String name = xmlParser.getName();
      if ("uri".equals (name)) {
        String uriName = xmlParser.getAttributeValue (ns, "name");
        String value = xmlParser.getAttributeValue (ns, "value");
        String uri = UriUtil.resolvePackageName (context, value);
        requiredUris.put (uriName, Uri.parse (uri));
        // Steps onto the uri element's END_TAG, so the loop's next() moves past it.
        xmlParser.next();
      } else {
        skip (xmlParser);
      }
    }
    return requiredUris;
  }

  protected Layout readLayout(Context context, XmlPullParser xmlParser, 
  		Layout layout, Page page) throws XmlPullParserException, IOException {

  	// The id attribute is tried first. Only when it is absent or does not resolve is the layout
  	// attribute used, and the layout name records whichever attribute was chosen.
  	int id = getResourceId(context, xmlParser, "id", "layout");
  	if (id == 0) {
  		id = getResourceId(context, xmlParser, "layout", "layout");
			layout.setLayoutName(xmlParser.getAttributeValue(null, "layout"));
  	} else {
  		layout.setLayoutName(xmlParser.getAttributeValue (null, "id"));
  	}
  	layout.setId(id);

  	layout.setScreenId(xmlParser.getAttributeValue(null, "screen-id"));

  	List<ViewInfo>viewInfos = new ArrayList<ViewInfo>();
  	while (xmlParser.next() != XmlPullParser.END_TAG) {
  		if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
  			continue;
  		}
  		String name = xmlParser.getName();

  		// Each known child type is read by its own method, which leaves the parser on that child's
  		// END_TAG. Unknown children are skipped whole.
  		switch (name) {
  		case "view":
  			viewInfos.add(readView(context, xmlParser));
  			break;
  		case "adapter-view":
  			viewInfos.add(readAdapterView(context, xmlParser, page));
  			break;
  		case "conditional-view":
  			viewInfos.add(readConditionalView(context, xmlParser));
  			break;
  		case "array-view":
  			viewInfos.add(readArrayView(context, xmlParser, page));
  			break;
  		default:
  			skip(xmlParser);
  			break;
  		}
  	}

  	layout.setViewInfos(viewInfos);
  	// Views with a group attribute are gathered into one AnimationGroup per group name, created
  	// when the name is not yet in the layout's map and filled in document order. Views without a
  	// group join none.
  	for (ViewInfo viewInfo: viewInfos) {
  		if (viewInfo.group != null) {
  			AnimationGroup group = layout.animationGroups.get(viewInfo.group);
  			if (group == null) {
  				group = new AnimationGroup ();
  				layout.animationGroups.put(viewInfo.group, group);
  			}
  			group.addElement(viewInfo);
  		}
  	}

  	// Hook for subclasses, called after the views and animation groups are set.
  	onLayoutCreated (layout);
  	return layout;
  }

  protected void onLayoutCreated (Layout layout) {
  	//default implementation is to do nothing
  }

  /**
   * An empty or null class name gives a plain Layout. Otherwise AccessUtil instantiates the named
   * Layout class.
   */
  protected Layout getLayoutForCell (String cls) {
  	Layout layout;
  	if (TextUtils.isEmpty (cls)) {
  		layout = (Layout) AccessUtil.newInstance (Layout.class.getName());
  	} else {
  		layout = (Layout) AccessUtil.newInstance (cls);
  	}
  	return layout;
  }

  protected Page.CellsInfo readCells(Context context, XmlPullParser xmlParser, Page page, Page.CellsInfo cells) throws XmlPullParserException, IOException {
  	String attribute = null;
  	// A missing or non-numeric span_sum makes parseInt throw. The max span is then left as it was,
  	// and the gap is logged only when inference logging is on.
  	try {
  		attribute = xmlParser.getAttributeValue(ns, "span_sum");
  		int span = Integer.parseInt(attribute);
  		cells.setMaxSpan(span);
  	} catch (Throwable e) {
  		if (logMostlySafeInferences())
  			Logger.getGlobal().log("Max Span not defined.");
  	}

  	try {
  		attribute = xmlParser.getAttributeValue(ns, "orientation");
  		// Any value other than horizontal, including a missing attribute, gives orientation 1.
  		int orientation = "horizontal".equals (attribute) ? 0 : 1;
  		cells.setOrientation(orientation);
  	} catch (Throwable e) {
  		Logger.getGlobal().log("Orientation not defined.");
  	}

  	// Applied only when present, so the cells keep their current setting otherwise.
  	attribute = xmlParser.getAttributeValue (ns, "ignore-acceptance-rules");
  	if (attribute != null) {
  		cells.setIgnoreAcceptanceRules(Boolean.parseBoolean(attribute));
  	}

  	List<CellInfo> cellInfos = new ArrayList<>();

   	// layout-cls is read once and applies to the layout of every cell in this element.
   	String layoutCls = xmlParser.getAttributeValue(ns, "layout-cls");
  	String cursorViewHandlerName = xmlParser.getAttributeValue (ns, "cursor-handler-cls");
  	if (!TextUtils.isEmpty (cursorViewHandlerName)) {
  		cells.setCursorViewHandlerName(cursorViewHandlerName);
  	}
  	while (xmlParser.next() != XmlPullParser.END_TAG) {
  		if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
  			continue;
  		}
  		String name = xmlParser.getName();
  		if ("cell".equals(name)) {
  			//the info factory decides which CellInfo type is created
  			CellInfo cellInfo = AbstractInfoFactory.getFactory().createCellInfo(this);
  			cellInfo.setId (xmlParser.getAttributeValue(ns, "id"));
  			cellInfo.setEventId (xmlParser.getAttributeValue(ns, "event-id"));

  			try {
  				// Same handling of a missing span as for span_sum, per cell.
  				cellInfo.setSpan(Integer.parseInt (xmlParser.getAttributeValue(ns, "span")));
  			} catch (Throwable e) {
  				if (logMostlySafeInferences())
  					Logger.getGlobal().log("No Span Set for Cell");
  			}

  			String xpressionString = xmlParser.getAttributeValue(ns, "accept");
  			// accept and behavior are compiled only when they look like expressions. Otherwise the
  			// cell's accept or behavior is not set here.
  			if (Evaluator.isExpression(xpressionString)) {
  				Evaluator xpression = Evaluator.compile(xpressionString);
  				cellInfo.setAccept(xpression);
  			}

  			String behaviors = xmlParser.getAttributeValue(ns, "behavior");
  			String dataAware = xmlParser.getAttributeValue(ns, "data-aware");
  			if (Behavior.isExpression(behaviors)) {
  				Behavior behavior = Behavior.compile(behaviors, dataAware);
  				cellInfo.setBehavior(behavior);
  			}

  			String contentDescription = xmlParser.getAttributeValue(ns, "content-description");
  			cellInfo.setHasContentDescription(contentDescription != null);
  			cellInfo.setContentDescription(contentDescription);
  			cellInfo.setLayoutName(xmlParser.getAttributeValue(ns, "layout"));
  			cellInfo.setAction(xmlParser.getAttributeValue(ns, "action"));
  			String action = cellInfo.getAction();
  			// An empty action (action="") marks the cell as view-only, while an absent action does
  			// not, because null fails the first test.
  			cellInfo.setViewOnly(action != null && action.isEmpty());
  			cellInfo.setHolder(xmlParser.getAttributeValue(ns, "holder"));
  			cellInfos.add(cellInfo);
  			// The cell element itself is handed to readLayout. Its id or layout attribute picks
  			// the cell's layout resource, its children become the layout's views, and the parser
  			// ends on the cell's END_TAG.
  			Layout layout = getLayoutForCell (layoutCls);
  			cellInfo.setLayout (layout);
  			readLayout(context, xmlParser, cellInfo.getLayout(), page);
  			// finishInflating runs only after the layout holds its views.
  			cellInfo.getLayout().finishInflating(page);
  		} else {
  			skip(xmlParser);
  		}
  	}

  	cells.setCells(cellInfos);
  	return cells;
  }

  protected ViewInfo readAdapterView(Context context, XmlPullParser xmlParser, Page page) 
      throws XmlPullParserException, IOException {
    AdapterViewInfo adapterView = new AdapterViewInfo();
    adapterView.setPage(page);
    // readView is called without inner tags because this loop reads the children itself. The
    // adapter-view tag's attributes fill the common view fields.
    readView (adapterView, context, xmlParser, false);
    while (xmlParser.next() != XmlPullParser.END_TAG) {
      if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }
      String name = xmlParser.getName();
      switch (name) {
        case "response":
          JSONOperation dataPath = readDataPath(xmlParser);
          adapterView.setDataPath(dataPath);
        break;
        case "transformation":
          ResponseTransformer transformer = (ResponseTransformer) 
          AccessUtil.newInstance(readText(xmlParser));
          adapterView.setResponseTransformer(transformer);
        break;
        case "cells":
          Page.CellsInfo cellsInfo = readCells(context, xmlParser, page, adapterView.getCellsInfo());
          adapterView.setCells(cellsInfo);
        break;
        case "actions":
          // Actions here get the page's published fields, not the adapter's own publish list.
          Map<Object, ActionInfo> actions = readActions(context, xmlParser, page.getPublishedFields());
          adapterView.setActions(actions);
        break;
        case "publish":
          // The adapter's published list holds its own param entries followed by each page field,
          // re-wrapped as an Alias built from the page alias only.
          List<Alias> publish = readPublishedFields (xmlParser);
          List<Alias> pageFields = page.getPublishedFields();
          if (pageFields != null) {
            for (Alias pageField: pageFields) {
              publish.add(new Alias(pageField.alias)); //only take the second name
            }
          }
          adapterView.setPublishedFields (publish);
        break;
        default:
          skip(xmlParser);
        break;
      }
    }
    return adapterView;
  }

  protected ViewInfo readArrayView (Context context, XmlPullParser xmlParser, Page page) 
      throws XmlPullParserException, IOException {
    // readView returns the same ArrayViewInfo it was given, so the cast holds.
    ArrayViewInfo arrayViewInfo = (ArrayViewInfo) readView (new ArrayViewInfo(), context, xmlParser, false);
    // The layout attribute is resolved as a layout resource; it gives 0 when absent.
    arrayViewInfo.setLayoutId (getResourceId(context, xmlParser, "layout", "layout"));
    List<ViewInfo>views = new ArrayList<ViewInfo>();
    do {
      int eventType = xmlParser.next();
      String name = xmlParser.getName();
      // An END_TAG ends the loop unless it is a binding end tag, so binding wrappers are passed
      // over on the way in and out. Child readers consume their own end tags, so the loop stops on
      // the array-view's END_TAG.
      if (eventType == XmlPullParser.END_TAG && !name.equals("binding"))
        break;
      if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }
      switch (name) {
        case "view":
          views.add(readView(context, xmlParser));
        break;
        case "adapter-view":
          views.add(readAdapterView(context, xmlParser, page));
        break;
        case "conditional-view":
          views.add(readConditionalView(context, xmlParser));
        break;
        case "array-view":
          views.add(readArrayView(context, xmlParser, page));
        break;
        case "actions":
          // Actions see only the published fields set so far, so a publish tag placed after
          // actions is not seen by them.
          Map<Object, ActionInfo> actions = readActions(context, xmlParser, arrayViewInfo.getPublishedFields());
          arrayViewInfo.setActions(actions);
        break;
        /* binding is the outer tag ignore it */
        case "binding":
        break;
        case "publish":
          List<Alias> localFields = readPublishedFields(xmlParser);
          List<Alias> pageFields = page.getPublishedFields();
          if (pageFields != null) {
            for (Alias temp: pageFields) {
              localFields.add(new Alias(temp.alias));
            }
          }
          arrayViewInfo.setPublishedFields (localFields);
        break;
        default:
          skip(xmlParser);
        break;
      }
    } while (true);
    arrayViewInfo.setViews(views);
    return arrayViewInfo;
  }

  protected JSONOperation readDataPath(XmlPullParser xmlParser) throws XmlPullParserException, IOException {
    DataPath<JSONOperation> dataPath = new JSONOperationDataPath(); 
    while (xmlParser.next() != XmlPullParser.END_TAG) {
      if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }
      // Each child tag adds one step to the path. For example, <object>data</object><array
      // index="2">items</array> gives an object step named data, then an array step named items at
      // index 2. Another tag name adds a step with neither setting. After each step,
      // validateCurrent and establishRoot run, and the root operation is returned.
      JSONOperation operation = dataPath.step();
      String tagName = xmlParser.getName();
      switch (tagName) {
        case "object":
          operation.setObject(true);
          String name = readText(xmlParser);
          operation.setName(name);
          break;
        case "array":
          String index = xmlParser.getAttributeValue(null, "index");
          // A missing or non-integer index leaves the step without one.
          if (StringUtil.couldBeAnInteger(index)) {
            operation.setIndex(Integer.parseInt(index));
          }
          name = readText (xmlParser);
          operation.setName(name);
          break;
      }

      dataPath.validateCurrent();
      dataPath.establishRoot();
    }

    return dataPath.getRoot();
  }

  /**
   * Example: <param key="..." as="..."/>
   */
  protected List<Alias> readPublishedFields(XmlPullParser xmlParser) 
      throws XmlPullParserException, IOException {
    // Each param child adds a key/alias pair in document order, and next() then moves onto the
    // param's END_TAG.
    List<Alias>keys = new ArrayList<>();
    while (xmlParser.next() != XmlPullParser.END_TAG) {
      if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }
      String name = xmlParser.getName();
      if ("param".equals (name)) {
        String key = xmlParser.getAttributeValue(null, "key");
        String alias = xmlParser.getAttributeValue(null, "as");
        keys.add(new Alias (key, alias));
        xmlParser.next();
      }
    }
    return keys;
  }

  protected ViewInfo readView(Context context, XmlPullParser xmlParser) 
      throws XmlPullParserException, IOException {
    // The factory picks the ViewInfo type, and the inner tags init, listener and decorators are
    // read as well.
    ViewInfo view = AbstractInfoFactory.getFactory().createViewInfo (this);
    return readView(view, context, xmlParser, true);
  }

  private int getDimension (String value) {
    // -5 stays for an empty, null or unrecognized value such as 12dp. match_parent and
    // wrap_content map to the LayoutParams constants, and a digits-only value like 48 is used as a
    // raw number.
    int dimension = -5;
    if (!TextUtils.isEmpty (value)) {
      if ("match_parent".equals (value)) {
        dimension = ViewGroup.LayoutParams.MATCH_PARENT;
      } else if ("wrap_content".equals (value)) {
        dimension = ViewGroup.LayoutParams.WRAP_CONTENT;
      } else if (TextUtils.isDigitsOnly (value)) {
        dimension = Integer.parseInt (value);
      }
    }
    return dimension;
  }

  protected ViewInfo readView (ViewInfo viewInfo, Context context, XmlPullParser xmlParser, boolean readInnerTags) 
      throws XmlPullParserException, IOException {
    // viewId is the resolved id resource, or 0 when absent, while the identifier keeps the raw
    // attribute text.
    viewInfo.viewId = (getResourceId(context, xmlParser, "id"));

    viewInfo.setIdentifier (xmlParser.getAttributeValue(null, "id"));
    viewInfo.setName(xmlParser.getAttributeValue(null, "name"));
    viewInfo.setField(xmlParser.getAttributeValue(null, "field"));
    viewInfo.setTransitionName(xmlParser.getAttributeValue (null, "transition-name"));

    viewInfo.onClick = (xmlParser.getAttributeValue(null, "onClick"));
    viewInfo.font = (xmlParser.getAttributeValue (null, "font"));

    viewInfo.action = (xmlParser.getAttributeValue(null, "action"));
    viewInfo.eventId = (xmlParser.getAttributeValue (null, "event-id"));
    viewInfo.visibility = (xmlParser.getAttributeValue (null, "visibility"));
    String visibleIf = xmlParser.getAttributeValue (null, "visible-if");
    viewInfo.visibleIf = Evaluator.compile(visibleIf);
    viewInfo.listener = (xmlParser.getAttributeValue (null, "listener"));
    viewInfo.editable = (xmlParser.getAttributeValue (null, "editable"));
    viewInfo.input = (xmlParser.getAttributeValue (null, "input"));
    viewInfo.defaultValue = (resolveString(context, xmlParser.getAttributeValue (null, "default-value")));
    viewInfo.dataKeyName = xmlParser.getAttributeValue (null, "data-key");

    // cls takes precedence over binder. When both are empty, no binder is assigned here.
    String className = xmlParser.getAttributeValue(null, "cls");
    if (TextUtils.isEmpty(className)) {
      className = xmlParser.getAttributeValue (null, "binder");
    }
    if (!TextUtils.isEmpty (className)) {
      viewInfo.binder = (Binder) AccessUtil.newInstance(className);
    }

    String sharedElement = xmlParser.getAttributeValue (null, "shared-element");
    // Shared-element is on by default; only a present value other than true turns it off.
    viewInfo.sharedElement = sharedElement == null || (Boolean.parseBoolean (sharedElement));

    viewInfo.animation = (xmlParser.getAttributeValue (null, "animation"));
    viewInfo.group = (xmlParser.getAttributeValue(null, "group"));
    viewInfo.order = (getIntegerValue (xmlParser.getAttributeValue (null, "order"), 0));
    viewInfo.width = (getDimension(xmlParser.getAttributeValue (null, "width")));
    viewInfo.height = (getDimension(xmlParser.getAttributeValue (null, "height")));
    String srcAttribute = xmlParser.getAttributeValue (null, "src");
    // A src starting with @ is stored as a resource id, and anything else as a package-resolved
    // URI string. A missing src sets neither.
    if (srcAttribute != null) {
      if (srcAttribute.startsWith("@")) {
        viewInfo.srcResId = (getResourceId(context, srcAttribute));
      } else {
        viewInfo.src = UriUtil.resolvePackageName(context, srcAttribute);
      }
    }
    String rule = xmlParser.getAttributeValue (null, "validator");
    viewInfo.setValidator(Validators.create (rule));
    viewInfo.setValidationGroup(xmlParser.getAttributeValue (null, "validation-group"));

    // Callers that read the children themselves pass false, which leaves the parser on the start
    // tag.
    if (readInnerTags) {
      readViewInfoInnerTags(context, xmlParser, viewInfo);
    }
    return viewInfo;
  }

  private int getIntegerValue(String value, int defaultVal) {
    return 0;
  }

  protected ConditionalViewInfo readConditionalView(Context context, XmlPullParser xmlParser)
      throws XmlPullParserException, IOException {
    ConditionalViewInfo conditional = new ConditionalViewInfo ();
    conditional.viewId = (getResourceId(context, xmlParser, "id"));
    conditional.setName(xmlParser.getAttributeValue(null, "name"));

    String evalString = xmlParser.getAttributeValue(null, "condition");
    // The condition is compiled only through compileIfValid; when that gives null, the fallback
    // below applies.
    Evaluator condition = Evaluator.compileIfValid (evalString);
    conditional.condition = (condition);

    conditional.onClick = (xmlParser.getAttributeValue(null, "onClick"));
    conditional.action = (xmlParser.getAttributeValue(null, "action"));
    conditional.eventId = (xmlParser.getAttributeValue(null, "event-id"));

    String visibleIf = xmlParser.getAttributeValue (null, "visible-if");
    conditional.visibleIf = Evaluator.compile(visibleIf);

    conditional.width = (getDimension(xmlParser.getAttributeValue (null, "width")));
    conditional.height = (getDimension(xmlParser.getAttributeValue (null, "height")));
    String srcAttribute = xmlParser.getAttributeValue (null, "src");
    if (srcAttribute != null) {
      if (srcAttribute.startsWith("@")) {
        conditional.srcResId = (getResourceId(context, srcAttribute));
      } else {
        // Unlike readView, a src without @ is stored as written, without package resolution.
        conditional.src = srcAttribute;
      }
    }
    String rule = xmlParser.getAttributeValue (null, "validator");
    if (!TextUtils.isEmpty (rule)) {
      // A rule that is a variable is stored as the variable string instead of being built into a
      // validator. An empty or missing rule sets neither.
      if (VariableUtil.isVariable(rule)) {
        conditional.setValidatorVariable(rule);
      } else {
        conditional.setValidator(Validators.create (rule));
      }
    }

    // With no usable condition, a FirstMatchOperation evaluator is used, so the conditional always
    // has a condition after this point.
    if (conditional.condition == null) {
      conditional.condition = (Evaluator.of (new Evaluator.FirstMatchOperation()));
    }

    Evaluator.SwitchOperation switchOperation = null;
    // Only a switch-type condition collects cases; each case's is-clause is registered with it in
    // document order. Other conditions leave the clause on the case alone.
    if (conditional.condition != null && conditional.condition.getOperation() instanceof Evaluator.SwitchOperation) {
      switchOperation = (Evaluator.SwitchOperation) conditional.condition.getOperation();
    }
    while (xmlParser.next() != XmlPullParser.END_TAG) {
      if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }
      String name = xmlParser.getName();
      if ("case".equals(name)) {
        ConditionalViewInfo.Case viewCase = conditional.new Case();

        String isClause = xmlParser.getAttributeValue (null, "is");
        if (switchOperation != null) {
          switchOperation.addCase(viewCase.setIsClause(isClause));
        } else {
          viewCase.setIsClause(isClause);
        }
        // Each case is read as a full view, including its inner tags, and ends on its END_TAG.
        readView(viewCase, context, xmlParser, true);
      } else {
        skip(xmlParser);
      }
    }

    return conditional;
  }

  protected Map<String, ValidationGroup> readValidationGroups (Context context, XmlPullParser xmlParser) 
      throws XmlPullParserException, IOException {
    Map<String, ValidationGroup> groups = new HashMap<>();
    while (xmlParser.next() != XmlPullParser.END_TAG) {
      if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }
      switch (xmlParser.getName()) {
        case "validation-group":
          String id = xmlParser.getAttributeValue (null, "id");
          String validationGroupClassName = xmlParser.getAttributeValue (null, "cls");
          // Each validation-group is built from its cls class. A CreationAware group gets its
          // param children through onCreate, which also consumes the element, while any other
          // group has its children skipped. Groups are keyed by id, so a repeated id keeps the
          // last group.
          ValidationGroup validationGroup = (ValidationGroup) AccessUtil.newInstance(validationGroupClassName);
          validationGroup.setName (id);
          if (validationGroup instanceof CreationAware) {
            Bundle params = readParams (context, xmlParser);
            ((CreationAware) validationGroup).onCreate (params);
          } else {
            skip (xmlParser);
          }
          groups.put (id, validationGroup);
        break;
        case "validation-groups":
          //do nothing. the while handles this
        break;
        default:
          skip (xmlParser);
        break;
      }
    }
    return groups;
  }

  /**
   * Reads the actions and action groups of a component into a map.
   * Each action is stored under its resource id (or its id string if it has no resource)
   * and under its id string. An action-group holds its own nested actions.
   */
  protected Map<Object, ActionInfo> readActions (Context context, XmlPullParser xmlParser, List<Alias> pageFields) 
      throws XmlPullParserException, IOException {
    // Called recursively for action-group, so a nested group ends on its own END_TAG and the outer
    // loop continues.
    Map<Object, ActionInfo>actions = new HashMap<>();
    while (xmlParser.next() != XmlPullParser.END_TAG) {
      if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }
      String name = xmlParser.getName();
      switch (name) {
        case "actions":
          //do nothing
        break;
        case "action-group":
          ActionInfo actionInfo = AbstractInfoFactory.getFactory().createActionInfo(this);
          actionInfo.setGroup(true);
          String id = xmlParser.getAttributeValue(null, "id");
          String ignoreSame = xmlParser.getAttributeValue(null, "ignore-same");
          String switchOnMethod = xmlParser.getAttributeValue(null, "method");

          actionInfo.setIgnoreIfNotNew(Boolean.parseBoolean(ignoreSame));
          actionInfo.setSwitchOnMethod(Boolean.parseBoolean(switchOnMethod));

          int groupResId = getResourceId(context, id, "id");
          Map<Object, ActionInfo> actionGroup = readActions (context, xmlParser, pageFields);
          actionInfo.setActions(actionGroup);
          // Each entry is stored twice: under the resolved id resource when the id names one, else
          // under the id string, and again under the id string. When save resolves, both its
          // integer id and "save" map to the same ActionInfo. When it doesn't resolve, both puts
          // use "save", and only one entry results.
          Object key = groupResId == 0 ? id : groupResId;
          actions.put(key, actionInfo);
          //so we can call by the name we choose
          actions.put(id, actionInfo);
        break;
        case "action":
          id = xmlParser.getAttributeValue(null, "id");
          int actionResId = getResourceId(context, id, "id");
          key = actionResId == 0 ? id : actionResId;

          actionInfo = AbstractInfoFactory.getFactory().createActionInfo(this);
          actionInfo = readAction (context, xmlParser, actionInfo, null);
          if (actionInfo != null) {
            String published = actionInfo.getPublish ();
            // With no page fields, the action's published fields are not set at all.
            if (pageFields != null) {
              List<Alias> publishedFields = new ArrayList<>();
              if (!TextUtils.isEmpty(published)) {
                // publish is a comma-separated list of aliases, each trimmed and matched against
                // the page fields. Each name adds its first match, and names with no match are
                // dropped; publish="a, b" with page aliases b and c takes only b.
                String[] publishedNames = published.split(",");
                for (String publishedName: publishedNames) {
                  for (Alias pageField: pageFields) {
                    if (publishedName.trim().equals(pageField.alias)) {
                      publishedFields.add(pageField);
                      break;
                    }
                  }
                }
              } else {
                //no explicit list, so all of the published fields are taken
                publishedFields = pageFields;
              }
              actionInfo.setPublishedFields(publishedFields);
            }

            actions.put (key, actionInfo);
            //so we can call by the name we choose
            actions.put (id, actionInfo);
          }
        break;
        default:
          skip(xmlParser);
        break;
      }
    }
    return actions;
  }

  protected ActionInfo readAction (Context context, XmlPullParser xmlParser, ActionInfo actionInfo, Class defaultActionClass) 
      throws IOException, XmlPullParserException {
    String alias = xmlParser.getAttributeValue(null, "id");
    String clsName = xmlParser.getAttributeValue(null, "cls");
    String uriDefinition = xmlParser.getAttributeValue(null, "uri");
    String published = xmlParser.getAttributeValue(null, "publish");
    String eventId = xmlParser.getAttributeValue(null, "event-id");

    // event-id falls back to the action's id.
    if (eventId == null) {
      eventId = alias;
    }

    // The default class is used only when cls is empty and a default is given. readActions passes
    // null, so there cls stays as written.
    if (TextUtils.isEmpty(clsName) && defaultActionClass != null) {
      clsName = defaultActionClass.getName();
    }

    // readParams consumes the action's children and leaves the parser on its END_TAG.
    Bundle param = readParams(context, xmlParser);
    String actionUri = UriUtil.resolvePackageName(context, uriDefinition);

    actionInfo.setCls(clsName);
    actionInfo.setUri(actionUri);
    actionInfo.setPublish(published);
    actionInfo.setEventId(eventId);
    actionInfo.setBundle(param);

    return actionInfo;
  }

  protected void readViewInfoInnerTags (Context context, XmlPullParser parser, ViewInfo viewInfo) throws XmlPullParserException, IOException {
    //Setup the action listeners and vars
    ListenerInstaller installer = new ListenerInstaller();
    ViewInitializer initializer = null;
    while (parser.next() != XmlPullParser.END_TAG) {
      // getName is taken before the event check, so an event named view, start or end, stops the
      // loop, as does the first END_TAG.
      String name = parser.getName();
      if ("view".equals(name)) {
        //terminate when we meet the outer element
        break;
      }
      if (parser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }
      switch (name) {
        case "init":
          // The initializer is created only on the first init tag, so a view without init keeps a
          // null initializer, while the installer is always set.
          if (initializer == null) {
            initializer = new ViewInitializer();
          }
          String property = parser.getAttributeValue(null, "property");
          String value = parser.getAttributeValue(null, "value");
          String type = parser.getAttributeValue(null, "type");
          if (type == null) {
            type = "";
          }
          
          int resId = 0;
          // Only res-prefixed types with a non-variable value are resolved now, using the
          // @type/name form. Others pass resId 0 with the raw value.
          if (type.startsWith("res") && !VariableUtil.isVariable(value)) {
          	resId = getResourceId(context, value);
          } 
          
          initializer.add (property, value, type, resId);
          // Steps onto the init element's END_TAG, so the loop's next() moves past it.
          parser.next();
        break;
        case "listener":
          String command = parser.getAttributeValue(ns, "name");
          String identifier = parser.getAttributeValue(ns, "action");
          installer.addListener (command, identifier);
          parser.next();
        break;
        case "decorators":
          // readViewDecorators consumes the decorators element up to its END_TAG.
          readViewDecorators (context, parser, viewInfo);
        break;
        default:
          skip (parser);
        break;
      }
    }

    viewInfo.setListenerInstaller(installer);
    viewInfo.setInitializer(initializer);
  }

  protected void readViewDecorators (Context context, XmlPullParser parser, ViewInfo viewInfo) 
      throws XmlPullParserException, IOException {
    while (parser.next() != XmlPullParser.END_TAG) {
      if (parser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }
      String name = parser.getName();
      if ("decorator".equals (name)) {
        // Each decorator's name attribute is a class name that AccessUtil instantiates; decorators
        // are added in document order.
        String className = parser.getAttributeValue(null, "name");
        Decorator decorator = (Decorator) AccessUtil.newInstance (className);
        viewInfo.addDecorator(decorator);
        parser.next();
      } else {
        skip (parser);
      }
    }
  }

  protected Bundle readParams(Context context, XmlPullParser parser) 
      throws XmlPullParserException, IOException {
    // The shared Bundle.EMPTY is returned when the element has no child tags, so callers must not
    // put values into the result. The first child start tag swaps in a fresh Bundle.
    Bundle params = Bundle.EMPTY;
    Bundle publishedParams = new Bundle();
    while (parser.next() != XmlPullParser.END_TAG) {
      if (parser.getEventType() != XmlPullParser.START_TAG) {
        continue;
      }

      if (params == Bundle.EMPTY)
        params = new Bundle();

      String name = parser.getName();
      if ("param".equals(name)) {
        String key = parser.getAttributeValue(null, "key");
        String value = parser.getAttributeValue(null, "value");
        String type = parser.getAttributeValue(null, "type");
        // Key and value go through resolveReferenceIfNecessary first, so a static-constant
        // reference becomes its value before the type conversion.
        key = resolveReferenceIfNecessary (context, key);
        value = resolveReferenceIfNecessary (context, value);
        Bundle target;
        // publish="true" routes the param into a separate bundle, which is stored under the key
        // publish once at least one such param exists.
        String publish = parser.getAttributeValue (null, "publish");
        if (Boolean.parseBoolean (publish))
          target = publishedParams;
        else
          target = params;

        // integer and long use parseInt and parseLong, which throw NumberFormatException on a bad
        // or missing value and end the read with that exception.
        if ("integer".equals(type)) {
          target.putInt(key, Integer.parseInt(value));
        } else if ("boolean".equals(type)) {
          target.putBoolean(key, Boolean.parseBoolean(value));
        } else if ("long".equals(type)) {
          target.putLong(key, Long.parseLong(value));
        } else if ("uri".equals(type)) {
          target.putParcelable(key, Uri.parse(value));
        } else if ("id".equals(type)) {
          // id takes a bare name looked up as an id resource, while res and res-string below take
          // the @type/name form, with res-string storing the resource's text.
          int id = getResourceId(context, value, "id");
          target.putInt(key, id);
        } else if ("res".equals(type)) {
          int id = getResourceId(context, value);
          target.putInt (key, id);
        } else if ("res-string".equals(type)) {
          int id = getResourceId(context, value);
          target.putString (key, context.getString (id));
        } else if ("ref".equals(type)) {
          String reference = resolveReferenceIfNecessary (context, value);
          target.putString (key, reference);
        } else if ("class".equals(type)) {
          try {
            Class <?> claz = Class.forName(value);
            target.putSerializable(key, claz);
          } catch (ClassNotFoundException e) {
            e.printStackTrace();
          }
        } else {
          target.putString(key, value);
        }

        parser.next(); //get off the end tag
      } else {
        skip(parser);
      }
    }

    // A published param's start tag has already replaced EMPTY with a fresh bundle, so this
    // putBundle never writes into the shared instance.
    if (publishedParams.size() > 0)
      params.putBundle("publish", publishedParams);

    return params;
  }

  /**
   * Return a <code>ContentValues</code> object.
   * Example declaration: <attribute key="__cricket__" type="string" value="mark my words"/>
   */
  protected ContentValues readAttributes(Context context, XmlPullParser xmlParser) 
      throws XmlPullParserException, IOException {
    // Reads the current element's attributes only and doesn't move the parser, so stepping past
    // the element is left to the caller. The types match readParams except uri and class, which
    // fall through to the string case.
    ContentValues values = new ContentValues();

    String key = xmlParser.getAttributeValue(null, "key");
    String value = xmlParser.getAttributeValue(null, "value");
    String type = xmlParser.getAttributeValue(null, "type");

    key = resolveReferenceIfNecessary (context, key);
    value = resolveReferenceIfNecessary (context, value);

    // For key="count" type="integer" value="3", the result maps count to the Integer 3.
    if ("integer".equals(type)) {
      values.put(key, Integer.parseInt(value));
    } else if ("boolean".equals(type)) {
      values.put(key, Boolean.parseBoolean(value));
    } else if ("long".equals(type)) {
      values.put(key, Long.parseLong(value));
    } else if ("id".equals(type)) {
      int id = getResourceId(context, value, "id");
      values.put(key, id);
    } else if ("res".equals(type)) {
      int id = getResourceId(context, value);
      values.put (key, id);
    } else if ("res-string".equals(type)) {
      int id = getResourceId(context, value);
      values.put (key, context.getString (id));
    } else if ("ref".equals(type)) {
      String reference = resolveReferenceIfNecessary (context, value);
      values.put (key, reference);
    } else {
      values.put(key, value);
    }

    return values;
  }
}
