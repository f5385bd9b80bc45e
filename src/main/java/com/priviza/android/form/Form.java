package com.priviza.android.form;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.priviza.android.action.Action;
import com.priviza.android.action.AsyncAction;
import com.priviza.android.action.BackgroundAction;
import com.priviza.android.action.PageAware;
import com.priviza.android.bind.ActionOnClickListener;
import com.priviza.android.bind.BindPassResult;
import com.priviza.android.bind.FindViewById;
import com.priviza.android.bind.Layout;
import com.priviza.android.data.RequestModifier;
import com.priviza.android.form.validation.ValidationError;
import com.priviza.android.form.validation.ValidationGroup;
import com.priviza.android.model.ViewInfo;
import com.priviza.android.net.DataAccessor;
import com.priviza.android.net.JSONDataAccessor;
import com.priviza.android.net.MapDataAccessor;
import com.priviza.android.util.ContextUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Describes a basic HTML-alike form under XML page layouts. Note that this is not to be confused
 * with a {@link FormPage}. {@link Form}s are specifically meant to allow for form entry such that
 * the the data entered can be part of a request to a standard CRUD-like endpoint
 * (i.e. with REST-like verbs). The data will be gathered and formatted into either a JSON or
 * multipart/form-data request.
 *
 * <pre class="prettyprint">
 * &#60;Form method="POST" format="json" path="/endpoint"&#62;
 *    &#60;Input names="table:field" value="value_to_display" id="@+id/input1"/&#62;
 *    &#60;Input names="table:field_2" type="string" id="@+id/input2"/&#62;
 *    &#60;SelectionArea removedIds="string list of ids to remove"
 *                    onClickMethod="method_to_call_onclick"
 *                    id="@+id/sample_id"/&#62;
 *    &#60;Selectable value="selectable_value" label="label" id="@+id/selectable"/&#62;
 *    &#60;Submit value="Done" type="button" id="@+id/done"/&#62;
 * &#60;/Form&#62;
 * </pre>
 *
 * @attr ref R.styleable#Form_host
 * @attr ref R.styleable#Form_path
 * @attr ref R.styleable#Form_method
 * @attr ref R.styleable#Form_type
 * @attr ref R.styleable#Form_format
 * @attr ref R.styleable#Form_submit_action_id - Action called on the onclick of @form_submit_id
 * @attr ref R.styleable#Form_form_submit_id - Specifies which button triggers the sending of the form contents.
 *            If an element in the form has this ID, then it may trigger the form submission. If an
 *            element belongs to the form and also has an ID specified by this attribute,
 *            then that element will be assigned as the submit button.
 * @see com.priviza.android.form.validation.Validator
 * @see com.priviza.android.model.ViewInfo
 */
public class Form extends Layout {

    private String host;
    private String path;
    private String method;
    /**
     * Defaults to multipart. setType ignores null or empty values, and only the exact string
     * "multipart" makes isMultipartForm return true.
     */
    private String type = "multipart";
    private String format;
    private FormAction action;
    private List<RequestModifier> modifiers = new ArrayList<>();
    /**
     * The factory is built with this same map instance, so both work on one set of field inputs.
     */
    private final Map<String, FieldInput> fieldInputMap = new HashMap<>();
    private final FieldInputFactory fieldInputFactory = new FieldInputFactory(fieldInputMap);
    /**
     * Filled by the overridden setId, so the id given to this layout is treated as the submit
     * button's id.
     */
    private int submitId;
    private String actionId;
    private String name;
    private Map<String, ValidationGroup> validationGroups = new HashMap<>();
    private Map<ValidationGroup, Map<String, FieldInput>> validationGroupFieldInputMap = new HashMap<>();
    /**
     * Stays zero until a bind with a root view runs. Zero makes click handling look up ids across
     * the whole activity instead of under one root view.
     */
    private int viewId;
    private boolean collectAllErrors;

    @Override
    public void bind(final View view) {
        // Remembered so a later click looks up inputs under this root view; a root view without
        // an id leaves lookups across the whole activity.
        viewId = view.getId() == View.NO_ID ? 0 : view.getId();
        final View submitButton = view.findViewById(submitId);
        if (submitButton != null) {
            submitButton.setOnClickListener(createOnClickListener());
        }
    }


    @Override
    public BindPassResult bind(Activity activity, Cursor cursor) {

        BindPassResult result = super.bind(activity, cursor);

        final View submitButton = activity.findViewById(submitId);
        // A submit button that is itself one of the form's view infos is left to the per-view
        // binding and is not given a listener here.
        if (submitButton != null && getViewInfoById(submitId) == null) {
            submitButton.setOnClickListener(createOnClickListener());
        }

        return result;
    }

    @Override
    protected ActionOnClickListener newActionOnClickListener(ViewInfo info,
                                                             Action action,
                                                             Object page,
                                                             Bundle arguments,
                                                             Cursor data) {

        // Only a view whose action matches the form's submit action id gets a listener that
        // gathers and submits the form values. An empty actionId turns this off, and every other
        // view keeps the default listener.
        if (!TextUtils.isEmpty(actionId) && actionId.equals(info.action)) {
            return new FormActionOnClickListener(
                    action, page, arguments, this
            );
        }

        return super.newActionOnClickListener(
                info, action, page, arguments, data
        );
    }

    /**
     * Setter for the type of the form entity: multipart or urlencode
     *
     * @param type
     */
    public void setType(String type) {
        if (!TextUtils.isEmpty(type)) {
            this.type = type;
        }
    }

    /**
     * Setter for the transport format (either json or multipart/form-data)
     *
     * @param format
     */
    public void setFormat(String format) {
        this.format = format;
    }

    /**
     * Getter for the expected transport format of the Form.
     *
     * @return
     */
    public String getFormat() {
        return this.format;
    }

    /**
     * Setter for the request method reference in the form.
     *
     * @param method The method string describing which HTTP method is supposed
     *               to be used.
     */
    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Getter for the request method reference in the form.
     *
     * @return The method string describing which HTTP method is supposed
     * to be used.
     */
    public String getMethod() {
        return this.method;
    }

    /**
     * Setter for the request path reference in the form.
     *
     * @param path The path the form is supposed to be sent to.
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Getter for the request path reference in the form.
     *
     * @return The path the form is supposed to be sent to.
     */
    public String getPath() {
        return this.path;
    }

    /**
     * Form-aware classes can respond to form submissions with them as a part of their logic.
     *
     * @return
     */
    public FormAction getAction() {
        return this.action;
    }

    /**
     * Responds to a click by the end user of the form.
     *
     * @return
     */
    private View.OnClickListener createOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = ContextUtil.getActivity(v.getContext());
                // Read at click time, so a setAction or bind after this listener was made still
                // takes effect. If the context gives no activity, the click does nothing.
                FormAction action = Form.this.action;
                int viewId = Form.this.viewId;
                if (activity != null) {
                    FindViewById finder;
                    Map<String, FieldInput> fieldInputs;
                    // A non-zero viewId limits id lookups to that root view; otherwise ids are
                    // searched across the whole activity.
                    if (viewId != 0) {
                        finder = new FindViewById(activity.findViewById(viewId), null);
                    } else {
                        finder = new FindViewById(null, activity);
                    }
                    // Host and modifiers are handed over on every click, so changes through
                    // setHost or setModifiers apply to the next submission.
                    if (action instanceof AsyncAction) {
                        AsyncAction asynchronousAction = (AsyncAction) action;
                        asynchronousAction.setHost(Form.this.host, Form.this.modifiers);
                    }
                    if (action instanceof PageAware) {
                        ((PageAware) action).onPageAvailable(getPage());
                    }
                    try {
                        // A FormSubmitter supplies its own field inputs; other actions use the
                        // inputs this form created.
                        fieldInputs = (action instanceof FormSubmitter) ? ((FormSubmitter) action).getInputs() : fieldInputMap;
                        action.submit(v, Form.this.extractAllValues(finder, fieldInputs), isMultipartForm());
                    } catch (ValidationError e) {
                        // Validation failures reach only BackgroundAction implementations; for any
                        // other action they end here.
                        if (action instanceof BackgroundAction) {
                            ((BackgroundAction) action).deliverError(v, e);
                        }
                    }


                }
            }
        };
    }

    @Override
    protected boolean onBind(ViewInfo info, View view, Cursor data) {
        // The validator is initialised with the view before any input is created for it.
        if (info.validator != null) {
            info.validator.onInitialize(view);
        }
        // With a FormSubmitter action the submitter sets up the field; otherwise a
        // PieceOfFormViewGroup gets an input from this form's factory.
        if (action instanceof FormSubmitter) {
            setupFormSubmissionIfNecessary(data, view, info, (FormSubmitter) action, info.getField());
        } else {
            if (view instanceof PieceOfFormViewGroup) {
                FieldInput input = createInput(info);
                ((PieceOfFormViewGroup) view).setFieldInput(input);
            }
        }
        // Runs in both cases, so the field's input is added to its validation group map.
        associateFieldInputs(info);

        return false;
    }


    @Override
    public BindPassResult bindViews(final Activity activity) {
        BindPassResult bindPassResult = super.bindViews(activity);
        final View submitButton = activity.findViewById(submitId);
        if (submitButton != null && getViewInfoById(submitId) == null) {
            submitButton.setOnClickListener(createOnClickListener());
        }
        return bindPassResult;
    }

    /**
     * Linear search that returns the first view info with the id, or null.
     */
    protected ViewInfo getViewInfoById(int id) {
        Iterator<ViewInfo> viewInfoIterator = getViewInfos().iterator();
        while (viewInfoIterator.hasNext()) {
            ViewInfo viewInfo = viewInfoIterator.next();
            if (viewInfo.getId() == id) {
                return viewInfo;
            }
        }
        return null;
    }

    public void bind(final Activity activity, final View view) {
        viewId = view.getId() == View.NO_ID ? 0 : view.getId();
        final View submitButton = view.findViewById(submitId);
        if (submitButton != null) {
            submitButton.setOnClickListener(createOnClickListener());
        }

        // now iterate over the fields, in case any of them have click listeners attached
        for (final ViewInfo viewInfo : viewInfos) {

            final View inputView = view.findViewById(viewInfo.getId());
            setOnClickMethodsIfNecessary(inputView, activity, viewInfo, null);

            if (viewInfo.validator != null) {
                viewInfo.validator.onInitialize(inputView);
            }

            if (inputView instanceof PieceOfFormViewGroup) {
                FieldInput input = createInput(viewInfo);
                ((PieceOfFormViewGroup) inputView).setFieldInput(input);
            }

            associateFieldInputs(viewInfo);


        }
    }

    /**
     * Adds the field's input to the map for its validation group, creating that map on first use.
     * Fields whose group name is not in validationGroups are skipped. The stored input is null
     * when none was created for the field.
     */
    private void associateFieldInputs(ViewInfo viewInfo) {
        ValidationGroup group = validationGroups.get(viewInfo.getValidationGroup());
        if (group != null) {
            Map<String, FieldInput> fieldInputs = validationGroupFieldInputMap.get(group);
            if (fieldInputs == null) {
                fieldInputs = new HashMap<>();
                validationGroupFieldInputMap.put(group, fieldInputs);
            }
            fieldInputs.put(viewInfo.getField(), (action instanceof FormSubmitter ? ((FormSubmitter) action).getInputs() : fieldInputMap).get(viewInfo.getField()));
        }
    }

    private boolean isMultipartForm() {
        // Exact, case-sensitive match; "urlencode" or any other value gives false.
        return "multipart".equals(type);
    }

    @Override
    protected View.OnClickListener createOnClickListener(ViewInfo viewInfo, final Object page) {
        // The page must declare a method taking (View, FieldInput). getDeclaredMethod does not see
        // inherited methods. When it is missing, the trace is printed and null is returned.
        if (!TextUtils.isEmpty(viewInfo.getOnClickMethod())) {
            try {
                Method method = page.getClass().getDeclaredMethod(viewInfo.getOnClickMethod(), View.class, FieldInput.class);
                FieldInput input = createInput(viewInfo);
                return new ReflectiveOnClickListener(method, page, input);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private FieldInput createInput(ViewInfo viewInfo) {
        // The view id is added to whichever input the factory returns for the field.
        FieldInput input = fieldInputFactory.obtain(viewInfo.getField(), viewInfo);
        input.add(viewInfo.getId());
        return input;
    }

    public void setCollectAllErrors(boolean collectAllErrors) {
        this.collectAllErrors = collectAllErrors;
    }

    public boolean isCollectAllErrors() {
        return collectAllErrors;
    }

    public void setValidationGroups(Map<String, ValidationGroup> groups) {
        this.validationGroups = groups;
    }

    public Map<String, ValidationGroup> getValidationGroups() {
        return this.validationGroups;
    }

    private static class ReflectiveOnClickListener implements View.OnClickListener {

        private final Method method;
        private final Object object;
        private final FieldInput input;


        ReflectiveOnClickListener(Method method, Object object, FieldInput input) {
            this.method = method;
            this.object = object;
            this.input = input;
            // Lets a private handler method on the page be called.
            this.method.setAccessible(true);
        }

        public void onClick(View v) {
            try {
                method.invoke(object, v, input);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Lets every view info finish inflating against the form's page.
     */
    void finishInflating() {
        for (ViewInfo viewInfo : viewInfos) {
            viewInfo.finishInflating(getPage());
        }
    }

    /**
     * Extracts the values present in a view and associates them with the field's name
     *
     * @return a map containing both the value and the field names for the cursor
     */
    private DataAccessor extractValues(FindViewById views) {
        // Text values are keyed by field. Field input values are put afterwards, so an input with
        // the same name overwrites the text value.
        final Map<String, Object> params = new HashMap<>();
        for (ViewInfo viewInfo : viewInfos) {
            if (viewInfo.hasNames()) {
                params.put(viewInfo.getField(), getText(views.findViewById(viewInfo.getId())));
            }
        }
        for (FieldInput input : fieldInputMap.values()) {
            params.put(input.getName(), input.toString());
        }
        return new MapDataAccessor(params);
    }

    private DataAccessor extractAllValues(FindViewById views, Map<String, FieldInput> fieldInputs) throws ValidationError {
        final Map<String, Object> params = new HashMap<>();
        // Errors are gathered here only when collectAllErrors is set; otherwise the first failure
        // is thrown at once.
        final ValidationError error = new ValidationError();
        Map<ValidationGroup, SparseArray<View>> groups = new HashMap<>();
        for (ViewInfo viewInfo : viewInfos) {
            int viewId = viewInfo.getId();
            View view = views.findViewById(viewId);
            ValidationGroup group = validationGroups.get(viewInfo.getValidationGroup());
            if (group != null) {
                // Views are grouped per validation group and keyed by view id, so each group check
                // sees all of its members.
                SparseArray<View> groupViews = groups.get(group);
                if (groupViews == null) {
                    groupViews = new SparseArray<View>();
                    groups.put(group, groupViews);
                }
                groupViews.put(viewId, view);
            }
            try {
                boolean isValid = viewInfo.isValid(view);
                // A view for which isValid returns false is left out of params without raising an
                // error.
                if (isValid) {
                    Object value = getValue(view);
                    String name = viewInfo.resolveName(value);
                    String field = viewInfo.getField();
                    // The resolved name wins over the field. A valid view with neither is
                    // validated but not sent.
                    if (!TextUtils.isEmpty(name)) {
                        params.put(name, value);
                    } else if (!TextUtils.isEmpty(field)) {
                        params.put(field, value);
                    }
                }
            } catch (ValidationError e) {
                if (collectAllErrors) {
                    error.addError(viewId, e);
                } else {
                    throw e;
                }
            }
        }
        // A group is checked only when it has both views and field inputs from this form.
        for (ValidationGroup group : validationGroups.values()) {
            try {
                SparseArray<View> groupViews = groups.get(group);
                Map<String, FieldInput> fis = validationGroupFieldInputMap.get(group);
                if (groupViews != null && fis != null) {
                    group.isGroupValid(groupViews, fis);
                }
            } catch (ValidationError e) {
                if (collectAllErrors) {
                    // Group errors are keyed by the group's id, and view errors by the view id.
                    error.addError(group.getId(), e);
                } else {
                    throw e;
                }
            }
        }

        // Thrown only after every view and group check, so the caller receives all collected
        // errors at once.
        if (error.hasErrors()) {
            throw error;
        }

        // Field input values are put last, so they overwrite view values with the same name.
        for (FieldInput input : fieldInputs.values()) {
            params.put(input.getName(), input.getValueAsString());
        }
        // Only the exact format "json" gives a JSON accessor; null or any other format gives a map
        // accessor.
        boolean isJson = "json".equals(format);
        return isJson ? new JSONDataAccessor(params) : new MapDataAccessor(params);
    }

    /**
     * Gets the text of the data input view
     *
     * @param view the data input view
     * @return the text of the data input view
     */
    private String getText(View view) {
        // A null value becomes the string "null".
        return String.valueOf(getValue(view));
    }

    /**
     * Gets the value of the data input view
     *
     * @param view the data input view
     * @return the value of the data input view
     */
    private Object getValue(View view) {

        // Views of any type not handled below give the empty string.
        Object value = "";

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            value = textView.getText().toString();
        } else if (view instanceof ViewPager) {
            ViewPager viewPager = (ViewPager) view;
            PagerAdapter adapter = viewPager.getAdapter();
            // Only adapters implementing Selectable yield a selection; others leave the empty
            // string.
            if (adapter instanceof Selectable) {
                value = ((Selectable) adapter).getSelection();
            }
        } else if (view instanceof PieceOfFormViewGroup) {
            value = ((PieceOfFormViewGroup) view).getDataAdapter().getTransportString();
        }

        return value;
    }

    public void setAction(FormAction action) {
        this.action = action;
    }

    /**
     * Overridden so the layout's id sets the submit button id instead.
     */
    @Override
    public void setId(int submitId) {
        this.submitId = submitId;
    }

    public void setSubmitActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setHost(String host) {
        this.host = host;
    }

    void addModifier(RequestModifier modifier) {
        modifiers.add(modifier);
    }

    /**
     * Keeps the same list instance and copies the caller's entries, so later changes to the
     * caller's list are not seen.
     */
    void setModifiers(List<RequestModifier> modifiers) {
        this.modifiers.clear();
        this.modifiers.addAll(modifiers);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Used for a view whose action matches the submit action id. It submits only when that action
     * is also a FormAction, and it does not pass the host, modifiers or page to the action.
     */
    private class FormActionOnClickListener extends ActionOnClickListener {

        FormActionOnClickListener(Action action, Object page, Bundle arguments, Layout layout) {
            super(action, page, arguments, layout);
        }

        FormActionOnClickListener(Action action,
                                  Object page,
                                  Layout layout) {
            super(action, page, layout);
        }

        @Override
        public void onClick(View v) {
            Activity activity = ContextUtil.getActivity(v.getContext());
            Action action = getAction();
            FindViewById finder;
            if (viewId != 0) {
                finder = new FindViewById(activity.findViewById(viewId), null);
            } else {
                finder = new FindViewById(null, activity);
            }
            try {
                Map<String, FieldInput> fieldInputs = (action instanceof FormSubmitter) ? ((FormSubmitter) action).getInputs() : fieldInputMap;
                if (action instanceof FormAction) {
                    ((FormAction) action).submit(v, extractAllValues(finder, fieldInputs), isMultipartForm());
                }
            } catch (ValidationError e) {
                if (action instanceof BackgroundAction) {
                    ((BackgroundAction) action).deliverError(v, e);
                }
            }
        }
    }

}
