/*
 * Describes one bound view: the data name or expression it shows, layout and image source
 * settings, and an optional validator, binder, decorators and listener installer. setName decides
 * how the value is later read. An expression name is compiled into nameEvaluator, and a plain name
 * with spaces or quotes is split into names. getValue then either formats the whole name against
 * the cursors or looks up a single column, falling back to dataKeyName and then defaultValue.
 * customBinding hands binding to the configured binder, choosing the call by binder type, isValid
 * defers to a ViewValidator for the view's field, and equality depends on the name alone.
 */
package com.priviza.android.model;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.priviza.android.R;
import com.priviza.android.action.ListenerInstaller;
import com.priviza.android.bind.Binder;
import com.priviza.android.bind.BinderWithArguments;
import com.priviza.android.bind.Decorator;
import com.priviza.android.bind.FieldAwareBinder;
import com.priviza.android.bind.StateAwareBinder;
import com.priviza.android.bind.ViewInitializer;
import com.priviza.android.form.FieldInput;
import com.priviza.android.form.validation.ValidationError;
import com.priviza.android.form.validation.Validator;
import com.priviza.android.form.validation.ViewValidator;
import com.priviza.android.logging.Logger;
import com.priviza.android.script.Evaluator;
import com.priviza.android.script.VariableUtil;
import com.priviza.android.state.State;
import com.priviza.android.state.StateProvider;
import com.priviza.android.util.CursorUtil;
import com.priviza.android.util.NameFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewInfo represents a view on a user interface.
 * It identifies the "name" of the data to display in that view.
 */
public class ViewInfo
{
    public int order;
    public boolean isWidthPercent;
    public boolean isHeightPercent;
    public int width;
    public int height;
    public boolean sharedElement;
    public String group;
    public String font;
    public String dataKeyName; // Fallback data name used when the value for 'name' is empty.
    public ListenerInstaller listenerInstaller;
    public ViewInitializer initializer; // Code to execute on view initialization
    public Binder binder; // Custom field binder

    public String animation;
    public int viewId;
    public String eventId;
    public String editable; // Identifies the editability to set on a view, form, etc.
    public String visibility; // Identifies the visibility to set on the view.
    public Evaluator visibleIf;
    public String src; // Identifies the image to use
    public int srcResId; // Identifies the image to use
    public String input; // Identifies the input type on a view, form, etc.
    public String listener; // Identifies the event listener
    public String action; // Identifies the action id to perform.
    public String defaultValue;
    public Validator validator;
    public List<Decorator> decorators; // list of decorators.

    /**
     * Regex character class that setName uses to split multi-part names on a space or a single
     * quote.
     */
    protected static final String SPACE_OR_QUOTE = "[' ]";
    protected String name;
    public Evaluator nameEvaluator;
    /**
     * Filled when setName splits a plain name. getValue treats any non-null value as the signal to
     * format the whole name rather than read a single column.
     */
    public String[] names;
    private String field;
    public Evaluator fieldEvaluator;
    private String transitionName;
    public String onClick;

    private String identifier;

    private void addAllNames(String[] names) {
        this.names = names;
    }
    /**
     * dataKeyName alone is enough to count as having names, although getValue only consults it
     * when name is set.
     */
    public boolean hasNames() {
        return this.name != null || this.names != null || dataKeyName != null;
    }
    /**
     * Gets the value in this order: NameFormat over the whole name when names is set, otherwise
     * the cursor column for name and then for dataKeyName. An empty result is replaced by
     * defaultValue when one is set.
     */
    public String getValue(Cursor... cursors)
    {
        String value = null;
        if(this.names != null) {
            // For the name "first last", names is [first, last], but the full string is what gets
            // formatted. If any variable in it is unresolved, the value is null, which
            // defaultValue may then replace.
            NameFormat.Result result = NameFormat.INSTANCE.formatData(this.name, cursors);
            value = !result.allVariablesResolved() ? null : result.getValue();
        }
        else if(this.name != null) {
            try {
                String found = CursorUtil.getValue(this.name, cursors);
                // The fallback column is read only when the primary lookup gives null or an empty
                // string.
                if(TextUtils.isEmpty(found) && dataKeyName != null) found = CursorUtil.getValue(dataKeyName, cursors);
                value = found;
            } catch (Throwable t) {
                // Any failure during the lookup is logged and leaves value null, so defaultValue
                // still applies.
                Logger.getGlobal().log("Cannot find : " + this.name + " in the cursor.");
            }
        }
        // An empty string counts as missing here too, so a cursor value of "" turns into
        // defaultValue.
        if(defaultValue != null && TextUtils.isEmpty(value)) value = defaultValue;

        return value;
    }

    public int getId(){
        return viewId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventId(Cursor ...cursors) {
        // Only event ids that VariableUtil recognises as variables are substituted from the
        // cursors; plain ids and null come back unchanged.
        if (this.eventId != null && VariableUtil.isVariable(this.eventId)) {
            return VariableUtil.replaceInString(this.eventId, cursors);
        }
        return this.eventId;
    }

    public void finishInflating(Page page){
        // override
    }

    public String getName(){
        return name;
    }
    public String getFont(){
        return font;
    }

    public String getTransitionName(){
        return transitionName == null ? name : transitionName;
    }

    public void setName(String name){
        this.name = name;
        // Expressions are never split, even when they contain spaces or quotes. For a plain name
        // like "it's", the split gives [it, s].
        if (this.name != null && !Evaluator.isExpression(this.name)) {
            if (this.name.contains(" ") || this.name.contains("'")) {
                this.addAllNames(this.name.split(SPACE_OR_QUOTE));
            }
        }
        // An expression name gets a compiled evaluator, which resolveName uses instead of the raw
        // string.
        if(Evaluator.isExpression(name))
            this.nameEvaluator = Evaluator.compile(name);
    }

    public String getOnClickMethod() {
        return onClick;
    }

    public String resolveName(Object data) {
        // The evaluator result is cast to String, so the expression must yield a String or the
        // cast throws.
        return nameEvaluator != null ? (String) nameEvaluator.evaluate(data) : name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ViewInfo)) {
            return false;
        }

        // Only names are compared. Two ViewInfos with the same non-null name are equal whatever
        // their other settings, and one with a null name is equal only to itself.
        String objectName = ((ViewInfo) obj).name;

        if (this.name != null && this.name.equals(objectName)) {
            return true;
        }

        return false;
    }

    public void setValidator(Validator validator) {
        this.validator = validator;
    }

    public boolean isValid(View view) throws ValidationError {
        // A field name stored in the view's tag takes precedence over this ViewInfo's field.
        String fieldName = (String)view.getTag(R.id.com_priviza_field);
        if(TextUtils.isEmpty(fieldName)) fieldName = field;
        // With no validator, or one that is not a ViewValidator, the view counts as valid; a
        // ValidationError from the validator propagates to the caller.
        return !(this.validator instanceof ViewValidator) ||
                    ((ViewValidator)this.validator).isValid(fieldName, view);
    }

    public void setSource(String src) {

    }

    public boolean hasSource() {
        // A resource id counts only when it is positive, so 0 means no resource image.
        return this.src != null || this.srcResId > 0;
    }

    public boolean isSourceResId() {
        return srcResId > 0;
    }

    public int getSourceAsInt() {
        return srcResId;
    }

    public String getSourceAsString() {
        return src;
    }


    public void setState(Cursor ...cursors) {

    }

    public void setListenerInstaller(ListenerInstaller listenerInstaller) {
        this.listenerInstaller = listenerInstaller;
    }

    public void setInitializer(ViewInitializer initializer) {
        this.initializer = initializer;
    }

    private String validationGroup;
    public void setValidationGroup(String id) {
        this.validationGroup = id;
    }
    public String getValidationGroup(){
        return validationGroup;
    }


    public void setTransitionName(String transitionName){
        this.transitionName = transitionName;
    }

    /**
     * Returns false when no binder is set, telling the caller nothing was handled; otherwise
     * returns whatever the binder reports.
     */
    public boolean customBinding(View view, Cursor cursor, Bundle extraData, FieldInput fieldInput) {
        boolean bindingHandled = false;
        if(this.binder != null) {
            // Binder types are checked in this order and the first match wins. A binder
            // implementing several of these interfaces gets the BinderWithArguments call before
            // the state or field variants.
            if(this.binder instanceof BinderWithArguments) {
                bindingHandled = ((BinderWithArguments)this.binder).onBind(view, this, cursor, extraData);
            }else if (this.binder instanceof StateAwareBinder) {
                // The state is looked up for the current cursor through the context's
                // StateProvider each time a state-aware binder runs.
                StateProvider provider = StateProvider.getInstance(view.getContext());
                State state = provider.getState(cursor);
                bindingHandled = ((StateAwareBinder) this.binder).onBind(view, this, state, cursor);
            }else if(this.binder instanceof FieldAwareBinder) {
                bindingHandled = ((FieldAwareBinder) this.binder).onBind(view, this, cursor, fieldInput);
            }
            else {
                bindingHandled = this.binder.onBind(view, this, cursor);
            }
        }
        return bindingHandled;
    }


    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
        // As with names, an expression field is compiled into fieldEvaluator while field keeps the
        // raw text.
        if(Evaluator.isExpression(field))
            this.fieldEvaluator = Evaluator.compile(field);
    }

    public void setValidatorVariable(String variable) { validatorVariable = variable; }
    private String validatorVariable;

    public String getDefaultValue() { return defaultValue; }
    /**
     * Resolves variables in the default value against the cursors, whereas getDefaultValue()
     * returns it unchanged.
     */
    public String getDefaultValue(Cursor ...cursors) { return VariableUtil.replaceInString(defaultValue, cursors); }

    public void addDecorator(Decorator decorator) {
        // The list is created on first use, so decorators stays null for views that have none.
        if (decorators == null) {
            decorators = new ArrayList<>();
        }
        decorators.add(decorator);
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
