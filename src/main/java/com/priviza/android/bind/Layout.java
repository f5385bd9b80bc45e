/*
 * Binds a screen's inflated views to data and to user actions, driven by a list of ViewInfo
 * descriptors and a map of ActionInfo entries keyed by URI string or by view id. A bind pass walks
 * the descriptors in order. For each one it finds the view and fills it from the cursor, a content
 * URI or a remote path, wires form fields through the FormSubmitter, and creates actions and click
 * listeners. It then applies visibility, size, decorators and animations. Configure the layout
 * with setId, setViewInfos, setActions, setPage and finishInflating before binding; the listeners
 * made by a pass are collected once through getActionListeners.
 */
package com.priviza.android.bind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.priviza.android.R;
import com.priviza.android.action.Action;
import com.priviza.android.action.ActionAdvised;
import com.priviza.android.action.ActionFactory;
import com.priviza.android.action.ActionGroup;
import com.priviza.android.action.ActionInfo;
import com.priviza.android.action.ActionWithAnalytics;
import com.priviza.android.action.AsyncAction;
import com.priviza.android.action.BackgroundAction;
import com.priviza.android.action.ContextInitializable;
import com.priviza.android.action.CreationAware;
import com.priviza.android.action.DataAware;
import com.priviza.android.action.DataAware2;
import com.priviza.android.action.Event;
import com.priviza.android.action.EventImpl;
import com.priviza.android.action.PageAware;
import com.priviza.android.action.Symbiotic;
import com.priviza.android.analytics.AnalyticsLogger;
import com.priviza.android.content.AsyncOperation;
import com.priviza.android.content.AsyncQuery;
import com.priviza.android.content.ResolverFactory;
import com.priviza.android.cursor.BasicReader;
import com.priviza.android.cursor.CursorAware;
import com.priviza.android.form.DistinctTransportValue;
import com.priviza.android.form.FieldInput;
import com.priviza.android.form.FormActionAware;
import com.priviza.android.form.FormItemReader;
import com.priviza.android.form.FormSubmitter;
import com.priviza.android.form.PieceOfFormViewGroup;
import com.priviza.android.form.Selectable;
import com.priviza.android.form.validation.ViewValidator;
import com.priviza.android.logging.Logger;
import com.priviza.android.model.AdapterViewInfo;
import com.priviza.android.model.ArrayViewInfo;
import com.priviza.android.model.Page;
import com.priviza.android.model.ViewInfo;
import com.priviza.android.rumba.Rumba;
import com.priviza.android.script.VariableUtil;
import com.priviza.android.util.CursorUtil;
import com.priviza.android.util.PublishFieldUtil;
import com.priviza.android.view.FontSetter;
import com.priviza.android.volley.ImageLoaderFactory;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Use a Layout for a given screen that you want to inflate
 * and bind data to. A Layout is described by {@link ViewInfo} and
 * {@link ActionInfo} objects, and creates the {@link Action} objects that
 * are called in response to user events.
 * </p>
 * <p>
 * Typical Usage:
 * </p>
 * <pre>
 * {@code
 *     //Inflate your layout.
 *     View view = layout.inflate(layoutInflater, parentView, bundle);
 *
 *     //Bind your view objects to data using the Layout.
 *     layout.bind(view, cursor);
 * }
 * </pre>
 */
public class Layout implements StateAware {

    /**
     * Groups run by executeAnimations after a bind pass, each receiving the parent view and the
     * map of every view the pass found.
     */
    public final Map<String, AnimationGroup> animationGroups = new HashMap<>();
    /**
     * Descriptors walked by every bind variant; setViewInfos replaces the contents of this final
     * list rather than the list itself.
     */
    protected final List<ViewInfo> viewInfos = new ArrayList<>();
    /**
     * Maps each view info's name to its view id. setViewInfos rebuilds it, and with duplicate
     * names the later entry wins.
     */
    protected Map<String, Integer> fieldMap;
    /**
     * Keys are either action URI strings or Integer view ids, since the private createAction looks
     * up both. It starts as an immutable empty map until setActions supplies one.
     */
    Map<Object, ActionInfo> actionMap = Collections.emptyMap();
    /**
     * Layout resource id used by inflate, inflateAndBind and bind(Activity).
     */
    int layoutId;
    /**
     * Screen name reported to analytics by sendScreenView; a null id sends nothing.
     */
    String screenId;
    /**
     * Told about the cursor at the start of each bind pass, asked to register form fields, and
     * handed to actions that implement FormActionAware.
     */
    FormSubmitter submitter;
    /**
     * Supplies the host and modifiers for path-based RecyclerView fetches and the back-press
     * action id that getMissingPeerActionIds adds.
     */
    private Page page;
    /**
     * Descriptors placed ahead of this layout's own when collecting shared elements for a
     * transition.
     */
    private List<ViewInfo> ancestralViewInfos;
    /**
     * True only between the start and the end of the private bind pass; subclasses read it through
     * isInBind.
     */
    private boolean isBinding;
    private OnBindCompleteListener onBindCompleteListener;
    /**
     * Weak references to the listeners made in the latest bind pass, drained and set to null by
     * getActionListeners.
     */
    private List<WeakReference<ActionOnClickListener>> tmpListeners;
    /**
     * Extra cursors given to data-aware actions, each paired with the row it is moved to just
     * before use.
     */
    private List<Pair<Cursor, Integer>> additionalCursors;
    private String layoutName;

    /**
     * Leaves every field at its default; the setters and finishInflating supply the configuration.
     */
    public Layout() {

    }

    /**
     * Copy all the contents of another layout into this one. This implies that all of this layout's viewInfos, id, actions etc
     * are now identical. Use with extreme caution.
     *
     * @param layout the layout to copy
     */
    public Layout(Layout layout) {
        // The maps and the view info list are copied, but the ViewInfo objects, page, listener,
        // additional cursor list and temporary listener list are the same objects as in the source
        // layout. Adding a cursor to a shared non-null list is therefore seen by both layouts.
        fieldMap = new HashMap<>(layout.fieldMap);
        if (!layout.viewInfos.isEmpty()) {
            viewInfos.addAll(layout.viewInfos);
        }
        layoutId = layout.layoutId;
        actionMap = new HashMap<>(layout.actionMap);
        screenId = layout.screenId;
        animationGroups.clear();
        animationGroups.putAll(layout.animationGroups);
        page = layout.page;
        onBindCompleteListener = layout.onBindCompleteListener;
        additionalCursors = layout.additionalCursors;
        tmpListeners = layout.tmpListeners;

        if (layout.ancestralViewInfos != null) {
            ancestralViewInfos = new ArrayList<>(layout.ancestralViewInfos);
        }
    }

    /**
     * Fills the fields of an object whose class carries BindingClass, using BindView (search from
     * the finder's view) or BindViewFromRoot (search from the root). getDeclaredFields covers only
     * fields declared on that exact class, not inherited ones. Action groups are walked
     * recursively whether or not the group itself is annotated, so each member action gets its own
     * fields bound.
     */
    public static void bindFieldsIfNecessary(Object object, final FindViewById finder) {
        if (object != null) {
            BindingClass bindingClass = object.getClass().getAnnotation(BindingClass.class);
            if (bindingClass != null) {
                Field[] fields = object.getClass().getDeclaredFields();
                for (final Field field : fields) {
                    bindView(object, finder, field);
                    bindViewFromRoot(object, finder, field);
                }
            }
        }
        if (object instanceof ActionGroup) {
            for (Action action : ((ActionGroup) object).getActions()) {
                bindFieldsIfNecessary(action, finder);
            }
        }
    }

    /**
     * Leaves the field untouched when the id resolves to zero or less, for example when no
     * resource matches the field's name.
     */
    private static void bindView(Object object, FindViewById finder, Field field) {
        BindView bindView = field.getAnnotation(BindView.class);
        if (bindView != null) {
            field.setAccessible(true);
            try {
                final int id = getId(bindView.value(), finder.getContext(), field);
                if (id > 0) {
                    field.set(object, finder.findViewById(id));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An annotation value of 0 means the id is looked up by the field's name: a field named title
     * resolves to the id resource named title in the app package. getIdentifier returns 0 when no
     * such resource exists, which callers treat as nothing to bind.
     */
    private static int getId(int id, Context context, Field field) {
        if (id == 0) {
            return context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
        }
        return id;
    }

    /**
     * Three lookups of the same descriptor id: through the finder used by bind passes, under a
     * given view, or in an activity's content.
     */
    private static View getCurrentView(FindViewById finder, ViewInfo vi) {
        return finder.findViewById(vi.getId());
    }

    private static View getCurrentView(View view, ViewInfo vi) {
        return view.findViewById(vi.getId());
    }

    private static View getCurrentView(Activity activity, ViewInfo vi) {
        return activity.findViewById(vi.getId());
    }

    /**
     * Same resolution rules as bindView, but the view is searched through findViewByIdFromRoot
     * rather than under the finder's own view.
     */
    private static void bindViewFromRoot(Object object, FindViewById finder, Field field) {
        BindViewFromRoot bindViewFromRoot = field.getAnnotation(BindViewFromRoot.class);
        if (bindViewFromRoot != null) {
            field.setAccessible(true);
            try {
                final int id = getId(bindViewFromRoot.value(), finder.getContext(), field);
                if (id > 0) {
                    field.set(object, finder.findViewByIdFromRoot(id));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills a view from the value named by the descriptor, choosing the branch by view type. The
     * order matters: CompoundButton is a TextView and NetworkImageView is an ImageView, so the
     * more specific checks come first. A RecyclerView is a ViewGroup, so one described by an
     * ArrayViewInfo takes the ViewGroup branch before the adapter branch is tried.
     */
    private static void bindUsingViewInfoNames(Layout layout, FindViewById finder, Cursor cursor, Bundle bundle,
                                               View view,
                                               BundleCursor displayInfo, ViewInfo viewInfo, FormSubmitter submitter) {
        // The value is read from the data cursor, with the saved-state cursor as a second source.
        String value = viewInfo.getValue(cursor, displayInfo);
        if (view instanceof CompoundButton) {
            // Only the strings true or false, in any case, change the checked state; any other
            // non-null value becomes the button's label, and null leaves the button as it is.
            if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                ((CompoundButton) view).setChecked(Boolean.parseBoolean(value));
            } else if (value != null) {
                ((TextView) view).setText(value);
            }
        } else if (view instanceof TextView) {
            ((TextView) view).setText(value);
        } else if (view instanceof NetworkImageView) {
            ((NetworkImageView) view).setImageUrl(value, ImageLoaderFactory.createLoader(finder.getContext()));
        } else if (view instanceof DistinctTransportValue && value != null) {
            ((DistinctTransportValue) view).setValue(value);
        } else if (view instanceof ImageView && value != null && value.startsWith("http")) {
            // A plain ImageView loads only values starting with http; other values and null leave
            // it unchanged.
            ImageLoader loader = ImageLoaderFactory.createLoader(finder.getContext());
            final ImageView imageView = (ImageView) view;
            // Volley may call onResponse right away with a null bitmap when the image is not
            // cached, which clears the view until the real bitmap arrives; errors leave the
            // current image in place.
            loader.get(value, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    imageView.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        } else if (view instanceof ViewGroup && viewInfo instanceof ArrayViewInfo) {
            // Rows of the array view get the incoming bundle merged with the fields published from
            // the current cursor.
            Bundle publishFields = getBundleWithPublishedFields(layout, cursor, bundle);
            ((ArrayViewInfo) viewInfo).setup((ViewGroup) view, CursorUtil.fromString(value), publishFields, cursor,
                    layout.viewInfos);
        } else if (view instanceof RecyclerView && viewInfo instanceof AdapterViewInfo) {
            Bundle publishFields = getBundleWithPublishedFields(layout, cursor, bundle);
            // The row position in the parent cursor is passed on so the adapter can relate its
            // rows to it; -1 when there is no cursor.
            int positionInBatch = cursor != null ? cursor.getPosition() : -1;
            ((AdapterViewInfo) viewInfo).setupRecyclerView(
                    (RecyclerView) view,
                    CursorUtil.createDataReaderCursorFromString(value),
                    cursor,
                    positionInBatch,
                    publishFields,
                    submitter);
        }
    }

    private static void bindUsingViewInfoSource(final Layout layout, FindViewById finder, final Cursor cursor, Bundle bundle,
                                                final View view,
                                                final BundleCursor displayInfo, final ViewInfo viewInfo, final FormSubmitter submitter) {
        if (viewInfo.isSourceResId()) {
            if (view instanceof TextView) {
                ((TextView) view).setText(viewInfo.getSourceAsInt());
            } else if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(viewInfo.getSourceAsInt());
            }
        } else {
            final String source = viewInfo.getSourceAsString();
            if (source != null) {
                final AsyncQuery<BasicReader> asyncQuery;
                if (source.startsWith("content://")) {
                    final Context context = view.getContext();
                    // Variables in the URI are replaced with values from the current row; if any
                    // remain unresolved, nothing is queried.
                    Uri uri = Uri.parse(VariableUtil.replaceInString(source, cursor));
                    if (!VariableUtil.hasVariablePart(uri)) {
                        final Bundle cursorBundle;
                        String name = viewInfo.getName();
                        // When the provider reports a MIME type containing text, the reader's
                        // column named data is read instead of the descriptor's name.
                        String type = ResolverFactory.create(context).getType(uri);
                        if (type != null && type.contains("text")) {
                            name = "data";
                        }
                        // The position is captured now because the cursor may have moved by the
                        // time the asynchronous result arrives. -1 means no batch position when
                        // there is no cursor.
                        final int position = cursor != null ? cursor.getPosition() : -1;
                        // The published-field bundle is built now so the observer uses the values
                        // of this row rather than of whatever row the cursor is on later.
                        cursorBundle = getBundleWithPublishedFields(layout, cursor, bundle);
                        // The tag marks a view that already has a running query, so binding the
                        // same attached view again does not start a second one.
                        if (view.getTag(R.id.async_operation) == null) {
                            asyncQuery = new AsyncQuery<>(context, uri, true);
                            final String finalName = name;
                            // The observer tries the descriptor's custom binding first; only when
                            // that declines is the result routed to the adapter or to the plain
                            // text and image setters. Decorators then run on every result,
                            // whichever path was taken.
                            asyncQuery.observe(reader -> {
                                boolean closeReader = false;
                                if (!viewInfo
                                        .customBinding(view, reader.toCursor(), cursorBundle, null)) {
                                    if (viewInfo instanceof AdapterViewInfo) {
                                        ((AdapterViewInfo) viewInfo).setupRecyclerView((RecyclerView) view,
                                                reader.toCursor(), cursor, position, cursorBundle, submitter);
                                    } else {

                                        // The reader's cursor is closed only on this plain path,
                                        // once the decorators have run. The adapter path hands the
                                        // cursor to the recycler view instead.
                                        bindSourceFromObservation(view, finalName, viewInfo, reader);
                                        closeReader = true;
                                    }
                                }
                                // Decorators get the query result as their cursor and no form
                                // field input.
                                if (viewInfo.decorators != null) {
                                    for (Decorator decorator : viewInfo.decorators) {
                                        decorator.decorate(view, cursorBundle, null, reader.toCursor());
                                    }
                                }
                                if (closeReader) {
                                    reader.toCursor().close();
                                }
                            });
                            // Stored under the same tag checked above, so the guard holds until
                            // the view detaches.
                            view.setTag(R.id.async_operation, asyncQuery);
                            // Detaching stops the query, clears the tag so a later bind can start
                            // a new query, and removes this listener so it fires only once.
                            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                                @Override
                                public void onViewAttachedToWindow(View v) {
                                }

                                @Override
                                public void onViewDetachedFromWindow(View v) {
                                    asyncQuery.stop();
                                    v.setTag(R.id.async_operation, null);
                                    v.removeOnAttachStateChangeListener(this);
                                }
                            });
                        }
                    }
                } else if (view instanceof TextView) {
                    ((TextView) view).setText(source);
                } else if (view instanceof NetworkImageView) {
                    ((NetworkImageView) view).setImageUrl(source, ImageLoaderFactory.createLoader(finder.getContext()));
                } else if (view instanceof RecyclerView) {
                    if (viewInfo instanceof AdapterViewInfo) {
                        final AdapterViewInfo adapterViewInfo = (AdapterViewInfo) viewInfo;
                        final RecyclerView recyclerView = (RecyclerView) view;
                        // Path sources need a non-null cursor, since its position is read directly
                        // in this branch.
                        if (source.startsWith("/")) {
                            final Bundle cursorBundle = getBundleWithPublishedFields(layout, cursor, bundle);
                            final int position = cursor.getPosition();
                            // Variables in the path are filled from the row and then from the
                            // published-field bundle; an empty result is logged, and a result that
                            // still has variables is skipped.
                            final String url = VariableUtil
                                    .replaceInString(source, cursor, BundleCursor.create(cursorBundle));
                            if (TextUtils.isEmpty(url)) {
                                Log.e("Circuitry", "Layout -- bindUsingViewInfoSource: replacement of variables in "
                                        + viewInfo.getSourceAsString() + " led to an empty string");
                            } else if (!VariableUtil.hasVariablePart(url)) {
                                // The resolved URL is stored on the view so the response can check
                                // that the view still shows this source.
                                recyclerView.setTag(R.id.async_id, url);
                                // Clearing the adapter removes rows from a previous source while
                                // the new data loads.
                                recyclerView.setAdapter(null);
                                // The descriptor's own action is created here and cast to
                                // BackgroundAction, because the container below runs it together
                                // with the fetch.
                                BackgroundAction action = (BackgroundAction) layout.createAction(finder, viewInfo, cursor,
                                        displayInfo);

                                AsyncAction asyncAction = new AsyncAction() {
                                    @Override
                                    protected void onForegroundSuccess(Event event, Cursor data) {
                                        // Compares the URL stored on the view with the URL this
                                        // fetch was started for. If a recycled view was rebound to
                                        // another path in the meantime, the two differ and the
                                        // stale result is dropped.
                                        Object recyclerViewProcessChecker = event.getTag(R.id.async_id);
                                        // Only bind if the view has not been recycled for another source
                                        if (getTag().equals(recyclerViewProcessChecker)) {
                                            View view = event.getView();
                                            Cursor adapterCursor;
                                            // With names, the response value is parsed into a
                                            // cursor of rows; without names, the response cursor
                                            // itself feeds the adapter.
                                            if (adapterViewInfo.hasNames()) {
                                                adapterCursor = CursorUtil.fromString(adapterViewInfo.getValue(data));
                                            } else {
                                                adapterCursor = data;
                                            }
                                            adapterViewInfo.setupRecyclerView((RecyclerView) view, adapterCursor,
                                                    cursor, position, cursorBundle, submitter);
                                        } else {
                                            Logger.getGlobal()
                                                    .log("Skipping Bind on AdapterView. View has been recycled");
                                        }
                                    }
                                };
                                // The tag is the URL, which onForegroundSuccess compares with the
                                // view's tag.
                                asyncAction.setTag(url);
                                asyncAction.setUri(url);
                                // The request is aimed at the page's host with its modifiers, so a
                                // page must be set before binding a path source.
                                asyncAction.setHost(layout.page.getHost(), layout.page.getModifiers());
                                asyncAction.setResponseTransformer(adapterViewInfo.getResponseTransformer());
                                asyncAction.setDataPath(adapterViewInfo.getDataPath());
                                BackgroundAction.ActionContainer<AsyncAction> actionContainer = new BackgroundAction.ActionContainer<>(
                                        asyncAction, action);
                                // The event carries the RecyclerView, which onForegroundSuccess
                                // reads back through getView and getTag.
                                actionContainer.onAction(new EventImpl(recyclerView));
                            }
                        } else {
                            // A source that is not a path feeds the current cursor straight to the
                            // adapter, with no parent cursor and position -1.
                            adapterViewInfo.setupRecyclerView(recyclerView, cursor, null, -1, bundle, submitter);
                        }
                    }
                }
            }
        }
    }

    /**
     * With names, the value is computed from the whole result cursor; without them, the single
     * column finalName is read. TextSwitcher is not a TextView, so it has its own branch.
     */
    private static void bindSourceFromObservation(View view, String finalName, ViewInfo viewInfo, BasicReader reader) {
        String value;
        if (viewInfo.hasNames()) {
            value = viewInfo.getValue(reader.toCursor());
        } else {
            value = reader.get(finalName);
        }
        if (view instanceof TextView) {
            ((TextView) view).setText(value);
        } else if (view instanceof NetworkImageView) {
            ((NetworkImageView) view).setImageUrl(value, ImageLoaderFactory.createLoader(view.getContext()));
        } else if (view instanceof TextSwitcher) {
            ((TextSwitcher) view).setText(value);
        }
    }

    /**
     * Registers the view as a form field and keeps view and field in sync both ways. Returns null
     * when there is no submitter or no field name. Pieces of the form are registered whole and get
     * no listeners here; other views get listeners only when addFormItem returns a field input.
     */
    protected static FieldInput setupFormSubmissionIfNecessary(Cursor cursor, final View view,
                                                               final ViewInfo viewInfo, FormSubmitter submitter, String field) {
        if (submitter != null && field != null) {
            if (view instanceof PieceOfFormViewGroup) {
                return submitter.addPieceOfTheForm((View & PieceOfFormViewGroup) view, viewInfo, field, cursor);
            } else {
                final FieldInput fieldInput = submitter.addFormItem(view, viewInfo, field, cursor);
                if (fieldInput != null) {
                    if (view instanceof EditText) {
                        ((EditText) view).addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Every text edit is copied to the field as a string.
                                fieldInput.setValue(s.toString(), false);
                            }
                        });
                    } else if (view instanceof CompoundButton) {
                        // A checkbox field with no value yet is seeded from the descriptor's
                        // default: only the string true in any case gives true, and anything else,
                        // null included, gives false.
                        if (!fieldInput.hasValue()) {
                            fieldInput.setValue(Boolean.parseBoolean(viewInfo.getDefaultValue(cursor)), false);
                        }
                        ((CompoundButton) view)
                                .setOnCheckedChangeListener((buttonView, isChecked) -> fieldInput
                                        .setValue(isChecked, false));
                    } else if (view instanceof RecyclerView) {
                        // Only adapters that implement Selectable take part; the field input is
                        // handed to the adapter so its selection updates the field.
                        RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
                        if (adapter instanceof Selectable) {
                            ((Selectable) adapter).setSelectionFieldInput(fieldInput);
                        }
                    }
                    // Reflect value changes of the field back onto the view
                    fieldInput.setValueListener(value -> {
                        // The checked state is changed only when it differs, so the field's own
                        // echo from the checked listener above does not call setChecked again.
                        if (view instanceof Checkable) {
                            boolean checked = Boolean.parseBoolean(String.valueOf(value));
                            Checkable checkable = (Checkable) view;
                            if (checkable.isChecked() != checked) {
                                checkable.setChecked(checked);
                            }
                        } else if (view instanceof TextView && !(view instanceof Button)) {
                            ((TextView) view).setText(String.valueOf(value));
                        } else if (view instanceof RecyclerView) {
                            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
                            if (adapter instanceof Selectable) {
                                ((Selectable) adapter).setSelection(value);
                            }
                        }
                    });
                }
                // The field input is returned even when no listener type matched, and it is null
                // when addFormItem declined the view.
                return fieldInput;
            }
        }
        return null;
    }

    /**
     * Builds a fresh bundle for child bindings. When the layout publishes fields from the cursor,
     * the incoming bundle is copied in and the published fields go under published_fields. Fields
     * already published in the incoming bundle overwrite the fresh ones: incoming a=1 and
     * extracted a=2, b=3 give a=1, b=3. When nothing is published, the result is empty and the
     * incoming bundle is not copied.
     */
    private static Bundle getBundleWithPublishedFields(Layout layout, Cursor cursor, Bundle bundle) {
        Bundle cursorBundle = new Bundle();
        Bundle publishFields = PublishFieldUtil.extractFields(layout, cursor);
        if (publishFields != null) {
            if (bundle != null) {
                cursorBundle.putAll(bundle);
                Bundle preexistingPublishedFields = bundle.getBundle("published_fields");
                if (preexistingPublishedFields != null) {
                    publishFields.putAll(preexistingPublishedFields);
                }
            }
            cursorBundle.putBundle("published_fields", publishFields);
        }
        return cursorBundle;
    }

    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }

    public Map<Object, ActionInfo> getActionMap() {
        return actionMap;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    /**
     * Lets subclasses tell whether a call arrives during a bind pass, such as from a listener
     * triggered by setting a view's state.
     */
    protected boolean isInBind() {
        return isBinding;
    }

    public void setOnBindCompleteListener(OnBindCompleteListener onBindCompleteListener) {
        this.onBindCompleteListener = onBindCompleteListener;
    }

    /*
     * Creates and returns an inflated view to bind to data
     */
    public View inflate(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        // The view is not attached to the parent; the parent only supplies layout parameters.
        return layoutInflater.inflate(getId(), parent, false);
    }

    public View inflateAndBind(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        // The saved state bundle becomes the data cursor, so views take their values from it.
        View view = layoutInflater.inflate(getId(), parent, false);
        bind(view, BundleCursor.create(savedInstanceState));
        return view;
    }

    public int getId() {
        return layoutId;
    }

    public void setId(int id) {
        this.layoutId = id;
    }

    /**
     * The bundle is passed as saved state, so it feeds the saved-state cursor, custom bindings and
     * decorators rather than the data cursor.
     */
    public BindPassResult bindWithArguments(View mainView, Cursor dataCursor, Bundle bundle) {
        FindViewById finder = new FindViewById(mainView, null);
        return bind(finder, dataCursor, null, bundle);
    }

    public BindPassResult bind(View view, Cursor cursor) {
        return bind(view, cursor, null);
    }

    public BindPassResult bind(View mainView, Bundle arguments, Object target) {
        // The arguments become the data cursor; there is no saved state.
        BundleCursor bundleCursor = BundleCursor.create(arguments);
        return bind(mainView, bundleCursor, target);
    }

    public BindPassResult bind(Activity activity, Bundle arguments, Object target) {
        // The finder searches the activity's content instead of a view.
        FindViewById finder = new FindViewById(null, activity);
        BundleCursor bundleCursor = BundleCursor.create(arguments);
        return bind(finder, bundleCursor, target, null);
    }

    public BindPassResult bind(Activity activity, Cursor cursor) {
        FindViewById finder = new FindViewById(null, activity);
        // The activity is also the target, so onClick method names are looked up on it.
        return bind(finder, cursor, activity, null);
    }

    public BindPassResult bindWithPublishedFields(Activity activity, Object target) {
        FindViewById finder = new FindViewById(null, activity);
        // The fields published for this activity become the data cursor.
        Bundle arguments = PublishFieldUtil.getPublishFields(activity);
        BundleCursor bundleCursor = BundleCursor.create(arguments);
        return bind(finder, bundleCursor, target, null);
    }

    public BindPassResult bindWithPublishedFields(Activity activity) {
        FindViewById finder = new FindViewById(null, activity);
        Bundle arguments = PublishFieldUtil.getPublishFields(activity);
        BundleCursor bundleCursor = BundleCursor.create(arguments);
        return bind(finder, bundleCursor, null, null);
    }

    public BindPassResult bind(View mainView, Cursor cursor, Object target, Bundle savedInstance) {
        FindViewById finder = new FindViewById(mainView, null);
        return bind(finder, cursor, target, savedInstance);
    }

    public BindPassResult bind(View mainView, Cursor cursor, Object target) {
        FindViewById finder = new FindViewById(mainView, null);
        return bind(finder, cursor, target, null);
    }

    /**
     * Returns the listeners of the latest bind pass that are still reachable and then forgets
     * them, so a second call before the next bind returns an empty list.
     */
    public List<ActionOnClickListener> getActionListeners() {
        ArrayList<ActionOnClickListener> listeners = new ArrayList<>();
        if (tmpListeners != null) {
            for (WeakReference<ActionOnClickListener> listenerRef : tmpListeners) {
                ActionOnClickListener listener = listenerRef.get();
                if (listener != null) {
                    listeners.add(listener);
                }
            }
        }
        tmpListeners = null;
        return listeners;
    }

    public void setAdditionalCursors(List<Pair<Cursor, Integer>> additionalCursors) {
        this.additionalCursors = additionalCursors;
    }

    /**
     * The position is applied each time an action receives the cursors, so the cursor may be
     * shared with code that moves it elsewhere.
     */
    public void addAdditionalCursor(Cursor cursor, int position) {
        if (additionalCursors == null) {
            additionalCursors = new ArrayList<>();
        }
        additionalCursors.add(new Pair<>(cursor, position));
    }

    /**
     * Runs one bind pass over a snapshot of the descriptors and collects the created actions in
     * the result. Per view the order is initialise, the onBind hook, font, cursor and editable
     * state, form field wiring, then value binding. Click and action listeners, visibility, size,
     * validator, listener installer, decorators, animation and the per-view callback follow.
     * Afterwards peer actions are added, advised actions learn of the full set, and the completion
     * listener runs.
     */
    private BindPassResult bind(final FindViewById finder, Cursor cursor, Object target, Bundle savedInstance) {
        BindPassResult result = new BindPassResult();
        isBinding = true;
        // A new list replaces the previous pass's listeners, so getActionListeners only ever sees
        // the latest pass.
        tmpListeners = new ArrayList<>();
        if (submitter != null) {
            // The submitter sees the data before any field is registered.
            submitter.onDataReady(cursor);
        }
        // May yield no cursor, so each use below checks for null and falls back to the data cursor
        // alone.
        final BundleCursor bundleCursor = BundleCursor.create(savedInstance);
        Map<ViewInfo, View> animatedViewMap = new HashMap<>();
        // Iterating over a copy keeps the loop stable if the descriptor list is replaced during
        // the pass.
        List<ViewInfo> viewInfos = new ArrayList<>(this.viewInfos);
        for (ViewInfo viewInfo : viewInfos) {
            if (bundleCursor != null) {
                viewInfo.setState(cursor, bundleCursor);
            } else {
                viewInfo.setState(cursor);
            }

            View currentView = getCurrentView(finder, viewInfo);
            if (currentView != null) {
                // Every found view is recorded for the animation groups, including views whose
                // binding the onBind hook takes over.
                animatedViewMap.put(viewInfo, currentView);

                if (viewInfo.initializer != null) {
                    viewInfo.initializer.initialize(currentView, cursor);
                }

                // A subclass returning true takes over this view entirely, skipping all later
                // steps and the per-view callback.
                if (onBind(viewInfo, currentView, cursor)) {
                    continue;
                }

                if (viewInfo.font != null) {
                    FontSetter.setFont(currentView, viewInfo.font);
                }

                if (currentView instanceof CursorAware) {
                    ((CursorAware) currentView).onCursorReady(cursor);
                }

                if (viewInfo.editable != null && currentView instanceof com.priviza.android.form.Editable) {
                    ((com.priviza.android.form.Editable) currentView).setIsEditable(Boolean.parseBoolean(viewInfo.editable));
                }

                // The descriptor's own field name wins; a piece of a form without one reads it
                // from the current row, and any other view has no field and so no form wiring.
                String field;
                if (viewInfo.getField() != null) {
                    field = viewInfo.getField();
                } else {
                    if (currentView instanceof PieceOfFormViewGroup) {
                        field = new FormItemReader(cursor).getField();
                    } else {
                        field = viewInfo.getField();
                    }
                }
                final FieldInput fieldInput = setupFormSubmissionIfNecessary(cursor, currentView, viewInfo,
                        submitter,
                        field);
                Action a = null;
                // Custom binding has first choice; a view wired to a form field is filled through
                // its field, so only unwired views bind from a source or, failing that, from
                // names.
                if (!viewInfo.customBinding(currentView, cursor, savedInstance, fieldInput)) {
                    if (fieldInput == null) {
                        if (viewInfo.hasSource()) {
                            bindUsingViewInfoSource(this, finder, cursor, savedInstance, currentView, bundleCursor, viewInfo,
                                    submitter);
                        } else if (viewInfo.hasNames()) {
                            bindUsingViewInfoNames(this, finder, cursor, savedInstance, currentView, bundleCursor, viewInfo,
                                    submitter);
                        }
                    }
                }
                // The handler must be declared on the target's own class and take a single View; a
                // missing method is logged and the view keeps no reflective listener.
                if (target != null && viewInfo.onClick != null) {
                    try {
                        Method method = target.getClass().getDeclaredMethod(viewInfo.onClick, View.class);
                        ReflectiveOnClickListener listener = new ReflectiveOnClickListener(method, target);
                        currentView.setOnClickListener(listener);
                    } catch (NoSuchMethodException e) {
                        Logger.getGlobal().log("Could not set OnClick: " + viewInfo.onClick, e);
                    }
                }
                // Adapter descriptors are skipped, because their action is used by the path-based
                // RecyclerView binding above.
                if (!TextUtils.isEmpty(viewInfo.action) && !(viewInfo instanceof AdapterViewInfo)) {
                    try {
                        a = createActionForView(finder, cursor, result, bundleCursor, viewInfo);
                        if (a != null) {
                            ActionOnClickListener listener = newActionOnClickListener(viewInfo, a, target, savedInstance, cursor);
                            // Switches report checked changes and toolbars report the navigation
                            // button; any other view gets a plain click listener, which replaces
                            // the reflective one set just above.
                            if (currentView instanceof CompoundButton) {
                                ((CompoundButton) currentView).setOnCheckedChangeListener(listener);
                            } else if (currentView instanceof Toolbar) {
                                ((Toolbar) currentView).setNavigationOnClickListener(listener);
                            } else {
                                currentView.setOnClickListener(listener);
                            }
                            tmpListeners.add(new WeakReference<>(listener));
                        }
                    } catch (Throwable throwable) {
                        Logger.getGlobal().log("Layout - Class not found.", throwable);
                    }
                }
                // Only gone and invisible hide the view; any other non-null value shows it.
                if (viewInfo.visibility != null) {
                    if ("gone".equals(viewInfo.visibility)) {
                        currentView.setVisibility(View.GONE);
                    } else if ("invisible".equals(viewInfo.visibility)) {
                        currentView.setVisibility(View.INVISIBLE);
                    } else {
                        currentView.setVisibility(View.VISIBLE);
                    }
                }
                // Runs after the fixed visibility, and the rule can only make the view visible, so
                // a view hidden above stays hidden when the rule is false.
                if (viewInfo.visibleIf != null) {
                    try {
                        if (bundleCursor != null) {
                            applyVisibilityRule(currentView, viewInfo, cursor, bundleCursor);
                        } else {
                            applyVisibilityRule(currentView, viewInfo, cursor);
                        }
                    } catch (Throwable t) {
                        Logger.getGlobal().log("Layout - Error applying visibility rule.", t);
                    }
                }

                // Runs after the value binding, so percentage sizes use the parent's size as it
                // stands at this point.
                applyDimensionChanges(viewInfo, currentView);

                if (viewInfo.validator instanceof ViewValidator) {
                    viewInfo.validator.onInitialize(currentView);
                }
                if (viewInfo.listenerInstaller != null) {
                    viewInfo.listenerInstaller.install(finder, currentView, actionMap);
                }
                // Decorators run after all other steps, so they see the view's final state along
                // with its field input.
                if (viewInfo.decorators != null) {
                    for (Decorator decorator : viewInfo.decorators) {
                        decorator.decorate(currentView, savedInstance, fieldInput, cursor);
                    }
                }

                if (viewInfo.animation != null) {
                    Rumba.animateOnLayoutChange(currentView, viewInfo.animation);
                }

                if (onBindCompleteListener != null) {
                    onBindCompleteListener.onBind(this, viewInfo, currentView, a, cursor, bundleCursor);
                }
            } else {
                Logger.getGlobal().log(
                        "Cannot find view with ID: [" + viewInfo.getIdentifier() + "] and name: [" + viewInfo.getName()
                                + "]");
            }
        }
        // Without a parent from the finder, animations wait for the root view's layout. The
        // listener removes itself after the first layout change.
        if (finder.hasParent()) {
            // With a parent from the finder, the animation groups run immediately.
            executeAnimations(finder.getParent(), animatedViewMap);
        } else if (finder.view != null) {
            finder.view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    v.removeOnLayoutChangeListener(this);
                    executeAnimations((ViewGroup) v.getParent(), animatedViewMap);
                }
            });
        }

        // Actions named as peers or as the page's back-press action, but not created for any view,
        // are created here so they exist in the result.
        Set<String> ids = getMissingPeerActionIds(result);

        if (!ids.isEmpty()) {
            // One helper descriptor is reused, with only its action changed for each id; these
            // actions get no view and no listener.
            ViewInfo peerHelperInfo = new ViewInfo();
            for (String id : ids) {
                peerHelperInfo.action = id;
                createActionForView(finder, cursor, result, bundleCursor, peerHelperInfo);
            }
        }

        // Advised actions are told of the full set only after the peer actions have been added to
        // it.
        Collection<Action> actions = result.actions.values();
        for (Action action : actions) {
            if (action instanceof ActionAdvised) {
                ((ActionAdvised) action).onActionsEstablished(result.actions);
            }
        }

        // Cleared before the completion listener runs, so isInBind reads false inside it.
        isBinding = false;
        if (onBindCompleteListener != null) {
            onBindCompleteListener.onBindComplete(this, cursor, bundleCursor);
        }
        return result;
    }

    /**
     * Gathers action ids that must exist but were not created during the pass. The page's
     * back-press id is added without checking the ids already created. The peers of each Symbiotic
     * action are added minus the created ids, and the set removes duplicates: peers {a, b} and {b,
     * c} with a created give {b, c}.
     */
    private Set<String> getMissingPeerActionIds(BindPassResult result) {
        Set<String> ids = new HashSet<>();

        Page page = getPage();
        if (page != null) {
            String backPressActionId = page.getWindowInfo().backPressActionId;
            if (!TextUtils.isEmpty(backPressActionId)) {
                ids.add(backPressActionId);
            }
        }

        Collection<Action> actions = result.actions.values();
        Set<String> registeredIds = result.actions.keySet();

        for (Action action : actions) {
            if (action instanceof Symbiotic) {
                Set<String> peers = new HashSet<>(((Symbiotic) action).getPeers());
                peers.removeAll(registeredIds);
                ids.addAll(peers);
            }
        }
        return ids;
    }

    /**
     * Creates the action for one descriptor and prepares it in order: bound fields, analytics id,
     * page, form submitter, then data. The result is recorded against the descriptor, and null is
     * returned without recording when no action could be created.
     */
    private Action createActionForView(FindViewById finder, Cursor cursor, BindPassResult result, BundleCursor bundleCursor, ViewInfo viewInfo) {
        Action a;
        a = createAction(finder.getContext(), viewInfo, cursor, bundleCursor);
        if (a != null) {
            bindFieldsIfNecessary(a, finder);
            if (a instanceof ActionWithAnalytics && viewInfo.eventId != null) {
                ((ActionWithAnalytics) a).setAnalyticsId(viewInfo.getEventId(cursor));
            }
            if (a instanceof PageAware) {
                ((PageAware) a).onPageAvailable(getPage());
            }
            if (a instanceof FormActionAware) {
                FormSubmitter submitter = this.submitter;
                if (submitter != null) {
                    ((FormActionAware) a).onFormActionAvailable(submitter);
                }
            }
            Cursor[] additionalCursors;
            List<Cursor> cursorList = null;
            // Both cursors are needed to build the list. Without extra cursors the order is data
            // then saved state; with extras it is saved state, data, then each extra in turn: data
            // D, state S and extras X, Y give [S, D, X, Y].
            if (cursor != null && bundleCursor != null) {
                if (this.additionalCursors == null) {
                    additionalCursors = new Cursor[]{cursor, bundleCursor};
                } else {
                    additionalCursors = null;
                    cursorList = new ArrayList<>();
                    cursorList.add(bundleCursor);
                    cursorList.add(cursor);
                    for (Pair<Cursor, Integer> additionalCursor : this.additionalCursors) {
                        // Each extra cursor is moved to its stored row before being handed over.
                        additionalCursor.first.moveToPosition(additionalCursor.second);
                        cursorList.add(additionalCursor.first);
                    }
                }
            } else {
                additionalCursors = null;
            }
            if (cursorList != null) {
                additionalCursors = cursorList.toArray(new Cursor[0]);
            }
            // A DataAware2 action gets the whole list; without a list, an action that is also
            // DataAware falls back to the data cursor alone.
            if (a instanceof DataAware2 && additionalCursors != null) {
                ((DataAware2) a).onDataReady(additionalCursors);
            } else if (a instanceof DataAware && cursor != null) {
                ((DataAware) a).onDataReady(cursor);
            }
            // Record which action was created for which view info
            result.recordAction(viewInfo, a);
        }
        return a;
    }

    /**
     * Creates a descriptor's action for the RecyclerView path binding. It prepares the action like
     * createActionForView but initialises it with the context and an empty URI, skips the form
     * submitter, and does not record the action in any result.
     */
    Action createAction(final FindViewById finder, final ViewInfo viewInfo, Cursor cursor, Cursor bundleCursor) {
        Action action;
        action = createAction(finder.getContext(), viewInfo, cursor, bundleCursor);
        bindFieldsIfNecessary(action, finder);
        if (action instanceof ActionWithAnalytics && viewInfo.eventId != null) {
            ((ActionWithAnalytics) action).setAnalyticsId(viewInfo.getEventId(cursor));
        }
        if (action instanceof ContextInitializable) {
            ((ContextInitializable) action).onInitialize(finder.getContext(), "", Collections.emptyList());
        }
        if (action instanceof PageAware) {
            ((PageAware) action).onPageAvailable(getPage());
        }
        Cursor[] additionalCursors;
        List<Cursor> cursorList = null;
        // Same cursor ordering as createActionForView: data then saved state without extras, saved
        // state then data then extras with them.
        if (cursor != null && bundleCursor != null) {
            if (this.additionalCursors == null) {
                additionalCursors = new Cursor[]{cursor, bundleCursor};
            } else {
                additionalCursors = null;
                cursorList = new ArrayList<>();
                cursorList.add(bundleCursor);
                cursorList.add(cursor);
                for (Pair<Cursor, Integer> additionalCursor : this.additionalCursors) {
                    additionalCursor.first.moveToPosition(additionalCursor.second);
                    cursorList.add(additionalCursor.first);
                }
            }
        } else {
            additionalCursors = null;
        }
        if (cursorList != null) {
            additionalCursors = cursorList.toArray(new Cursor[0]);
        }
        if (action instanceof DataAware2 && additionalCursors != null) {
            ((DataAware2) action).onDataReady(additionalCursors);
        } else if (action instanceof DataAware && cursor != null) {
            ((DataAware) action).onDataReady(cursor);
        }
        return action;
    }

    /**
     * Subclasses can return their own listener type; the pass registers whatever comes back for
     * checked, navigation or click events.
     */
    protected ActionOnClickListener newActionOnClickListener(ViewInfo viewInfo, Action action, Object target,
                                                             Bundle savedInstance, Cursor cursor) {
        return new ActionOnClickListener(action, target, savedInstance, this,
                cursor);
    }

    /**
     * Default does nothing, so every view receives the full binding.
     */
    protected boolean onBind(ViewInfo viewInfo, View currentView, Cursor cursor) {
        return false;
    }

    /**
     * Runs each animation group once with the same parent and view map.
     */
    private void executeAnimations(ViewGroup parent, Map<ViewInfo, View> animatedViewMap) {
        for (AnimationGroup animationGroup : animationGroups.values()) {
            animationGroup.animate(parent, animatedViewMap);
        }
    }

    /**
     * Values of WRAP_CONTENT (-2) or more replace the view's size, so MATCH_PARENT and pixel sizes
     * apply and smaller values leave the size alone. Percent sizes use the parent's current size:
     * 50 percent of an 800 pixel wide parent gives 400. A parent not yet laid out has size 0,
     * which gives 0.
     */
    private void applyDimensionChanges(ViewInfo viewInfo, View currentView) {
        if (viewInfo.width >= ViewGroup.LayoutParams.WRAP_CONTENT) {
            int width = viewInfo.width;
            if (viewInfo.isWidthPercent) {
                View parent = (View) currentView.getParent();
                float percent = ((float) viewInfo.width) / (float) 100.0;
                width = (int) (parent.getWidth() * percent);
            }
            currentView.getLayoutParams().width = width;
            currentView.requestLayout();
        }
        if (viewInfo.height >= ViewGroup.LayoutParams.WRAP_CONTENT) {
            int height = viewInfo.height;
            if (viewInfo.isHeightPercent) {
                View parent = (View) currentView.getParent();
                float percent = ((float) viewInfo.height) / (float) 100.0;
                height = (int) (parent.getHeight() * percent);
            }
            currentView.getLayoutParams().height = height;
            currentView.requestLayout();
        }
    }

    /**
     * Creates an action from a URI for callers outside a bind pass. Lookup is by URI only, since
     * the view id is -1. The cursor list starts with the given cursor followed by any extras. Any
     * failure is logged and the action created so far is returned, possibly null.
     */
    public Action createAction(String uri, Context context, Cursor cursor, String eventId, Object
            target) {
        Action action = null;
        try {
            action = createAction(context, uri, -1, eventId, target);
            if (action instanceof ContextInitializable) {
                // Actions that are not URI actions are initialised with an empty URI.
                if (!ActionFactory.isUriAction(uri)) {
                    uri = "";
                }
                ((ContextInitializable) action).onInitialize(context, uri, Collections.emptyList());
            }

            Cursor[] additionalCursors;
            List<Cursor> cursorList = null;
            if (cursor != null) {
                if (this.additionalCursors == null) {
                    additionalCursors = new Cursor[]{cursor};
                } else {
                    additionalCursors = null;
                    cursorList = new ArrayList<>();
                    cursorList.add(cursor);
                    for (Pair<Cursor, Integer> additionalCursor : this.additionalCursors) {
                        additionalCursor.first.moveToPosition(additionalCursor.second);
                        cursorList.add(additionalCursor.first);
                    }
                }
            } else {
                additionalCursors = null;
            }
            if (cursorList != null) {
                additionalCursors = cursorList.toArray(new Cursor[0]);
            }
            if (action instanceof DataAware2 && additionalCursors != null) {
                ((DataAware2) action).onDataReady(additionalCursors);
            } else if (action instanceof DataAware && cursor != null) {
                ((DataAware) action).onDataReady(cursor);
            }
        } catch (Throwable t) {
            Logger.getGlobal().log("Layout - Class not found.", t);
        }

        return action;
    }

    public BindPassResult bind(Activity activity) {
        // Sets the layout as the activity's content, then binds the intent extras as data with the
        // activity as the click target.
        activity.setContentView(getId());
        Intent intent = activity.getIntent();
        Bundle arguments = intent.getExtras();
        return bind(activity, arguments, activity);
    }

    public BindPassResult bindViews(Activity activity) {
        // Like bind(Activity) but expects the content view to be set already.
        Intent intent = activity.getIntent();
        Bundle arguments = intent.getExtras();
        return bind(activity, arguments, activity);
    }

    private Action createAction(Context context, ViewInfo viewInfo) {
        // The action string is used as written, with no variable substitution, and the event id is
        // computed without any cursor.
        return createAction(context, viewInfo.action, viewInfo.viewId, viewInfo.getEventId(), viewInfo);
    }

    /**
     * An action given as a variable is resolved from the cursors in order; if it resolves to an
     * empty value, or no action is set, the result is null.
     */
    private Action createAction(Context context, ViewInfo viewInfo, Cursor... cursorList) {
        String uri = viewInfo.action;
        if (!TextUtils.isEmpty(uri)) {
            if (VariableUtil.isVariable(uri)) {
                uri = CursorUtil.getValue(VariableUtil.getVariable(uri), cursorList);
            }
            if (!TextUtils.isEmpty(uri)) {
                return createAction(context, uri, viewInfo.viewId, viewInfo.getEventId(cursorList), viewInfo);
            }
        }
        return null;
    }

    /**
     * Looks the action up by URI, then by view id when the id is not negative. A matching
     * ActionInfo builds the action and its event id replaces the given one. When nothing is built
     * and the URI has no unresolved variables, ActionFactory creates the action, which is then
     * given an empty creation bundle and the context. Failures there are printed and leave the
     * action null. The analytics id is set last, even when it is null.
     */
    private Action createAction(Context context, String uri, int viewId, String eventId, Object target) {
        ActionInfo actionInfo = actionMap.get(uri);
        if (actionInfo == null && viewId > -1) {
            actionInfo = actionMap.get(viewId);
        }
        Action a = null;
        if (actionInfo != null) {
            a = actionInfo.createAction(context);
            if (actionInfo.getEventId() != null) {
                eventId = actionInfo.getEventId();
            }
        }
        if (a == null && !VariableUtil.hasVariablePart(uri)) {
            try {
                a = ActionFactory.create(uri, target);
                if (a instanceof CreationAware) {
                    ((CreationAware) a).onCreate(Bundle.EMPTY);
                }

                if (a instanceof ContextInitializable) {
                    if (!ActionFactory.isUriAction(uri)) {
                        uri = "";
                    }
                    ((ContextInitializable) a).onInitialize(context, uri, Collections.emptyList());
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        if (a instanceof ActionWithAnalytics) {
            ((ActionWithAnalytics) a).setAnalyticsId(eventId);
        }
        return a;
    }

    /**
     * Wires only actions to the views, without data, form fields or the listener list. A
     * descriptor whose view is missing fails inside the try and its error is printed. The
     * descriptor's raw event id replaces the one the action received on creation.
     */
    public void bind(View view) {
        for (ViewInfo viewInfo : viewInfos) {
            View currentView = getCurrentView(view, viewInfo);
            if (viewInfo.action != null) {
                try {
                    Action action = createAction(view.getContext(), viewInfo);
                    if (action instanceof ActionWithAnalytics) {
                        ((ActionWithAnalytics) action).setAnalyticsId(viewInfo.eventId);
                    }

                    if (currentView instanceof CompoundButton) {
                        ((CompoundButton) currentView)
                                .setOnCheckedChangeListener(new ActionOnClickListener(action, null, this));
                    } else {
                        currentView.setOnClickListener(new ActionOnClickListener(action, null, this));
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills views from names only, with no sources, actions or form fields. A ViewPager's adapter
     * or a Selectable view gets the value as its selection. Views that are missing are skipped for
     * values and visibility, but the validator is still initialised with whatever lookup returned.
     */
    public void bindData(View view, Cursor cursor) {
        for (ViewInfo viewInfo : viewInfos) {
            View currentView = getCurrentView(view, viewInfo);
            if (viewInfo.hasNames()) {
                String value = viewInfo.getValue(cursor);
                if (currentView instanceof TextView) {
                    ((TextView) currentView).setText(value);
                } else if (currentView instanceof NetworkImageView) {
                    ((NetworkImageView) currentView).setImageUrl(value,
                            ImageLoaderFactory.createLoader(view.getContext()));
                } else if (currentView instanceof DistinctTransportValue) {
                    ((DistinctTransportValue) currentView).setValue(value);
                } else if (currentView instanceof ViewPager) {
                    final PagerAdapter adapter = ((ViewPager) currentView).getAdapter();
                    if (adapter instanceof Selectable) {
                        ((Selectable) adapter).setSelection(value);
                    }
                } else if (currentView instanceof Selectable) {
                    ((Selectable) currentView).setSelection(value);
                }
            }
            if (currentView != null && viewInfo.visibleIf != null) {
                applyVisibilityRule(currentView, viewInfo, cursor);
            }
            if (viewInfo.validator != null) {
                viewInfo.validator.onInitialize(currentView);
            }
        }
    }

    /**
     * Shows the view when the rule evaluates to true and leaves it as it is otherwise. A call with
     * a single cursor picks this overload rather than the varargs one.
     */
    private void applyVisibilityRule(View currentView, ViewInfo viewInfo, Cursor cursor) {
        Boolean visible = (Boolean) viewInfo.visibleIf.evaluateWithParameters(cursor);
        if (visible) {
            currentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same rule as the single-cursor overload, evaluated over all given cursors in order.
     */
    private void applyVisibilityRule(View currentView, ViewInfo viewInfo, Cursor... cursorList) {
        Boolean visible = (Boolean) viewInfo.visibleIf.evaluateWithParameters(cursorList);
        if (visible) {
            currentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when the target has no such method taking a View, which clears any listener it
     * is set on.
     */
    protected View.OnClickListener createOnClickListener(ViewInfo viewInfo, Object activity) {
        try {
            Method method = activity.getClass().getDeclaredMethod(viewInfo.onClick, View.class);
            return new ReflectiveOnClickListener(method, activity);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The action listener is set after the reflective one, so a descriptor with both ends up with
     * only the action.
     */
    protected void setOnClickMethodsIfNecessary(View view, Object activity, ViewInfo vi, Cursor cursor) {
        if (activity != null && vi.onClick != null) {
            view.setOnClickListener(createOnClickListener(vi, activity));
        }

        if (vi.action != null) {
            try {
                Action action = createAction(view.getContext(), vi, cursor);
                if (action instanceof DataAware) {
                    ((DataAware) action).onDataReady(cursor);
                }
                view.setOnClickListener(new ActionOnClickListener(action, activity, this));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Uses each descriptor's name as the transition name and, when the arguments hold a value
     * under that name, shows it in the view.
     */
    public void setTransitionNames(Activity activity, Bundle arguments) {
        for (ViewInfo viewInfo : viewInfos) {
            View currentView = getCurrentView(activity, viewInfo);
            setTransitionName(currentView, viewInfo.getName(), arguments);
        }
    }

    /**
     * Unlike the Activity variant, this uses each descriptor's transition name and does nothing
     * when the arguments are null or empty.
     */
    public void setTransitionNames(View mainView, Bundle arguments) {
        if (arguments != null && !arguments.isEmpty()) {
            if (viewInfos != null) {
                for (ViewInfo viewInfo : viewInfos) {
                    View currentView = getCurrentView(mainView, viewInfo);
                    setTransitionName(currentView, viewInfo.getTransitionName(), arguments);
                }
            }
        }
    }

    /**
     * Values are read under the transition name, the same key getSharedElements writes into its
     * out-state bundle, so a bundle filled there can prefill the matching views here.
     */
    private void setTransitionName(View currentView, String transitionName, Bundle arguments) {
        if (currentView != null && transitionName != null) {
            ViewCompat.setTransitionName(currentView, transitionName);
            if (arguments != null && arguments.containsKey(transitionName)) {
                if (currentView instanceof TextView && !(currentView instanceof Button)) {
                    ((TextView) currentView).setText(arguments.getString(transitionName));
                } else if (currentView instanceof NetworkImageView) {
                    ((NetworkImageView) currentView).setImageUrl(arguments.getString(transitionName),
                            ImageLoaderFactory.createLoader(currentView.getContext()));
                }
            }
        }
    }

    /**
     * Ancestral descriptors come first, followed by this layout's own.
     */
    public Pair<View, String>[] getSharedElements(View mainView, Bundle outState) {
        List<ViewInfo> infos;
        if (ancestralViewInfos != null) {
            infos = new ArrayList<>(ancestralViewInfos);
            infos.addAll(viewInfos);
        } else {
            infos = viewInfos;
        }
        return getSharedElements(infos, mainView, outState);
    }

    /**
     * Pairs each shared-element view with its transition name and saves its visible content in the
     * out-state under that name. Pieces of a form and missing views are skipped. The content is
     * saved even when an empty transition name keeps the view out of the returned pairs.
     */
    private Pair<View, String>[] getSharedElements(List<ViewInfo> viewInfos, View mainView, Bundle outState) {
        List<Pair<View, String>> views = new ArrayList<>();
        for (ViewInfo viewInfo : viewInfos) {
            if (viewInfo.sharedElement) {
                View currentView = getCurrentView(mainView, viewInfo);
                if (currentView instanceof PieceOfFormViewGroup) {
                    continue;
                }
                String transitionName = viewInfo.getTransitionName();
                if (currentView != null) {
                    if (currentView instanceof TextView && !(currentView instanceof Button)) {
                        outState.putString(transitionName, ((TextView) currentView).getText().toString());
                    } else if (currentView instanceof NetworkImageView) {
                        try {
                            // NetworkImageView keeps its URL in a private field, read here by
                            // reflection; a failure is printed and no URL is saved.
                            Field field = NetworkImageView.class.getDeclaredField("mUrl");
                            field.setAccessible(true);
                            outState.putString(transitionName, (String) field.get(currentView));
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    if (!TextUtils.isEmpty(transitionName)) {
                        views.add(Pair.create(currentView, transitionName));
                    }
                }
            }
        }
        return views.toArray(new Pair[views.size()]);
    }

    public void sendScreenView(Context context) {
        if (screenId != null) {
            AnalyticsLogger.getInstance().logScreen(screenId);
        }
    }

    @Override
    public void setState(Map<String, Cursor> state) {

    }

    /**
     * The given map is kept as is, not copied, so later changes to it affect action lookup.
     */
    public void setActions(Map<Object, ActionInfo> actionMap) {
        this.actionMap = actionMap;
    }

    /**
     * Pushes the page's host and modifiers to every action definition, then finishes each
     * descriptor with the page. With no page the actions are left alone, but the descriptors still
     * receive null.
     */
    public void finishInflating(Page page) {
        if (page != null && actionMap != null) {
            Collection<ActionInfo> actions = actionMap.values();
            for (ActionInfo action : actions) {
                action.setHost(page.getHost(), page.getModifiers());
            }
        }
        for (ViewInfo viewInfo : viewInfos) {
            viewInfo.finishInflating(page);
        }
    }

    public void setAncestralViewInfos(List<ViewInfo> ancestralViewInfos) {
        this.ancestralViewInfos = ancestralViewInfos;
    }

    public List<ViewInfo> getViewInfos() {
        return viewInfos;
    }

    /**
     * Rebuilds the name-to-id map alongside the list, sized to the new list; with duplicate names
     * the later descriptor's id wins.
     */
    public void setViewInfos(List<ViewInfo> viewInfos) {
        this.viewInfos.clear();
        this.viewInfos.addAll(viewInfos);
        fieldMap = new HashMap<>(viewInfos.size());
        for (int i = 0; i < viewInfos.size(); i++) {
            ViewInfo viewInfo = viewInfos.get(i);
            fieldMap.put(viewInfo.getName(), viewInfo.viewId);
        }
    }

    /**
     * Reports a binding made outside a pass, with no descriptor and no saved-state cursor.
     */
    public void invokeOnBindListener(View currentView, Action action, Cursor cursor) {
        if (onBindCompleteListener != null) {
            onBindCompleteListener.onBind(this, null, currentView, action, cursor);
        }
    }

    public FormSubmitter getFormSubmitter() {
        return submitter;
    }

    public void setFormSubmitter(FormSubmitter submitter) {
        this.submitter = submitter;
    }

    public void clearAdditionalCursors() {
        additionalCursors = null;
    }

    /**
     * Reruns only the custom bindings of descriptors whose view is found, without sources, names,
     * actions or listeners.
     */
    public void rebind(View view, Cursor cursor, Bundle savedInstance, FieldInput fieldInput) {
        for (ViewInfo viewInfo : viewInfos) {
            View currentView = getCurrentView(view, viewInfo);
            if (currentView != null) {
                viewInfo.customBinding(currentView, cursor, savedInstance, fieldInput);
            }
        }
    }

    public void setLayoutName(String layoutName) {
        this.layoutName = layoutName;
    }

    public String getLayoutName() {
        return layoutName;
    }
}
