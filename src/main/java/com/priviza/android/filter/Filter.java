/*
 * Describes one filter option as a flat record that is read from a database Cursor or
 * ContentValues and written back to ContentValues or object arrays under the same column names.
 * Filters form a tree: parentId names a parent by id, while setParent links the objects and adds
 * this filter to the parent's children. The value is kept as text and read back as a boolean or an
 * int. equals and hashCode depend only on id. Continuous filters use min, max and interval to
 * describe evenly spaced steps.
 */
package com.priviza.android.filter;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.priviza.android.content.Parameter;

import java.util.ArrayList;
import java.util.List;

public class Filter implements Parameter {

    /**
     * Shared placeholder with every field at its default, including a null id, so equals matches
     * it only by identity.
     */
    public static final Filter EMPTY = new Filter();
    public static final String LIKE = " LIKE ";
    public String modifier;
    Filter parent;
    List<Filter> children;
    String id;
    String label;
    String value;
    String parentId;
    boolean isContinuous;
    long min;

    public void setMax(long max) {
        this.max = max;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setMin(long min) {
        this.min = min;
    }

    public void setContinuous(boolean continuous) {
        this.isContinuous = continuous;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setChildren(List<Filter> children) {
        this.children = children;
    }

    long max;
    long interval;
    boolean multiSelect;
    private String group;
    String where;
    String name;
    String _id;
    private String operation;
    private String format;

    /**
     * Reads every column except operation and format. A flag counts as true only when its integer
     * is exactly 1, so 2 or -1 read as false.
     */
    public Filter(Cursor cursor){
        this._id = cursor.getString(cursor.getColumnIndex("_id"));
        this.id = cursor.getString(cursor.getColumnIndex("id"));
        this.parentId = cursor.getString(cursor.getColumnIndex("parent_id"));
        this.label = cursor.getString(cursor.getColumnIndex("label"));
        this.value = cursor.getString(cursor.getColumnIndex("value"));
        this.isContinuous = cursor.getInt(cursor.getColumnIndex("is_continuous")) == 1;
        this.min = cursor.getLong(cursor.getColumnIndex("min"));
        this.max = cursor.getLong(cursor.getColumnIndex("max"));
        this.multiSelect = cursor.getInt(cursor.getColumnIndex("multi_select")) == 1;
        this.group = cursor.getString(cursor.getColumnIndex("group"));
        this.where = cursor.getString(cursor.getColumnIndex("where"));
        this.name = cursor.getString(cursor.getColumnIndex("name"));
        this.modifier = cursor.getString(cursor.getColumnIndex("modifier"));
        this.interval = cursor.getLong(cursor.getColumnIndex("interval"));
    }

    /**
     * Unlike the Cursor constructor, this leaves _id unset. The boxed values for is_continuous,
     * multi_select, min, max and interval are unboxed, so each of those keys must be present and
     * non-null or a NullPointerException is thrown.
     */
    public Filter(ContentValues values){
        this.id = values.getAsString("id");
        this.parentId = values.getAsString("parent_id");
        this.label = values.getAsString("label");
        this.value = values.getAsString("value");
        this.isContinuous = values.getAsInteger("is_continuous") == 1;
        this.min = values.getAsLong("min");
        this.max = values.getAsLong("max");
        this.multiSelect = values.getAsInteger("multi_select") == 1;
        this.group = values.getAsString("group");
        this.where = values.getAsString("where");
        this.name = values.getAsString("name");
        this.modifier = values.getAsString("modifier");
        this.interval = values.getAsLong("interval");
    }

    public Filter() {

    }

    public Filter(String id) {
        this.id = id;
    }

    /**
     * Lists the 15 column names in the same order that toObjectArray reads its values, so the two
     * lists must change together.
     */
    public static String[] getNames(){
        return new String[]{
                "_id",
                "id",
                "label",
                "value",
                "is_continuous",
                "min",
                "max",
                "multi_select",
                "parent_id",
                "group",
                "where",
                "name",
                "modifier",
                "interval",
                "operation"
        };

    }

    public static Object[] toObjectArray(ContentValues values){
        return new Object[]{
                values.get("_id"),
                values.get("id"),
                values.get("label"),
                values.get("value"),
                values.get("is_continuous"),
                values.get("min"),
                values.get("max"),
                values.get("multi_select"),
                values.get("parent_id"),
                values.get("group"),
                values.get("where"),
                values.get("name"),
                values.get("modifier"),
                values.get("interval"),
                values.get("operation")
        };
    }

    /**
     * Always writes is_continuous, multi_select, min and max as 0, so a filter built from the
     * result is a discrete, single-select option with no range. No operation key is written.
     */
    public static ContentValues create(int id, String idText, String label, String value, String parentId,
                                       String group, String where, String name, String modifier, long interval) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("id", idText);
        values.put("label", label);
        values.put("value", value);
        values.put("is_continuous", 0);
        values.put("min", 0);
        values.put("max", 0);
        values.put("multi_select", 0);
        values.put("parent_id", parentId);
        values.put("group", group);
        values.put("where", where);
        values.put("name", name);
        values.put("modifier", modifier);
        values.put("interval", interval);
        return values;
    }

    /**
     * Yields an id=value pair: id color with value red gives color=red. A missing or null value
     * gives an empty string instead.
     */
    static String convertToString(ContentValues values) {
        String value = values.getAsString("value");
        if(value == null) {
            return "";
        } else {
            return values.get("id") + "=" + value;
        }
    }

    @Override
    public ContentValues toContentValues(){
        ContentValues cv = new ContentValues();
        cv.put("_id", _id);
        cv.put("id", id);
        cv.put("label", label);
        cv.put("value", value);
        cv.put("is_continuous", isContinuous ? 1 : 0);
        cv.put("min", min);
        cv.put("max", max);
        cv.put("multi_select", multiSelect ? 1 : 0);
        cv.put("parent_id", parentId);
        cv.put("group", group);
        cv.put("where", where);
        cv.put("name", name);
        cv.put("modifier", modifier);
        cv.put("interval", interval);
        cv.put("operation", operation);
        cv.put("format", format);
        return cv;
    }

    /**
     * The argument, not the _id field, fills the first slot, followed by fields in the order of
     * the first eight names of getNames. Here the two flags stay Boolean rather than becoming 1 or
     * 0.
     */
    Object[] toArray(int id) {
        return new Object[]{
                id,
                this.id,
                this.label,
                this.value,
                this.isContinuous,
                this.min,
                this.max,
                this.multiSelect
        };
    }

    public String getId() {
        return id;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    /**
     * Stored through String.valueOf, so true becomes "true", 42 becomes "42" and null becomes the
     * text "null".
     */
    public void setValue(Object value) {
        this.value = String.valueOf(value);
    }

    public void setLabel(String label){
        this.label = label;
    }

    public void setWhere(String where){
        this.where = where;
    }

    /**
     * Only the text true, in any letter case, gives true; null or any other text gives false.
     */
    public boolean getValueAsBoolean() {
        return Boolean.parseBoolean(value);
    }

    /**
     * Depends only on id and needs it to be non-null. Filters used as HashMap keys in the UI
     * binder are therefore matched by id alone.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Two distinct filters are equal only when this one has a non-null id equal to the other's,
     * whatever their other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof Filter && this.id != null && this.id.equals(((Filter)o).id);
    }

    public String getLabel(){
        return label;
    }

    public String getValue(){
        return value;
    }

    /**
     * Any parse failure, including a null value or text such as 1.5, falls back to 0.
     */
    public int getValueAsInt(){
        try {
            return Integer.parseInt(value);
        } catch (Throwable e) {
            return 0;
        }
    }

    public boolean isContinuous(){
        return isContinuous;
    }

    public long getMin(){
        return min;
    }

    public long getMax(){
        return max;
    }

    public boolean isMultiSelect(){
        return multiSelect;
    }

    public Filter getParent() {
        return parent;
    }

    public List<Filter> getChildren() {
        return children;
    }

    /**
     * Looks only at the parentId text, not at the parent object link, so the two can disagree.
     */
    public boolean hasParent() {
        return parentId != null && !parentId.isEmpty();
    }

    /**
     * Links in both directions, and parent must be non-null. Each call appends to the parent's
     * children, so setting the same parent twice lists this filter twice.
     */
    public void setParent(Filter parent) {
        this.parent = parent;
        parent.addChild(this);
    }

    /**
     * Creates the list lazily, so getChildren returns null until the first child is added or
     * setChildren is called.
     */
    private void addChild(Filter filter) {
        if(children == null) {
            children = new ArrayList<>();
        }
        children.add(filter);
    }

    public boolean isSingleSelectGroup() {
        return !multiSelect && hasChildren();
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean hasGroup() {
        return group != null && !group.isEmpty();
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }

    public boolean hasLabel() {
        return !TextUtils.isEmpty(getLabel());
    }

    public long getInterval() {
        return interval;
    }

    /**
     * Gives the value at step i as min + interval * i; for example min 10, interval 5 and i 3 give
     * 25.
     */
    public long getInterval(int i) {
        return min + (interval * i);
    }

    /**
     * Counts the whole steps between min and max, truncated: min 10, max 32 and interval 5 give 22
     * / 5 = 4, so steps 0 to 4 span 10 to 30. A zero interval throws ArithmeticException.
     */
    public int getIntervalCount() {
        return (int) ((max - min)/interval);
    }

    public static Filter isLike(String name, String column, String value) {
        Filter filter = new Filter(column);
        filter.setValue(value);
        filter.setOperation(LIKE);
        return filter;
    }

    /**
     * Unlike isLike, this uses name as the id and adds a format. As a String.format pattern, %% is
     * a literal percent sign and %1$s is the first argument, so abc would become %abc%.
     */
    public static Filter contains(String name, String value) {
        Filter filter = new Filter(name);
        filter.setValue(value);
        filter.setOperation(LIKE);
        filter.setFormat("%%%1$s%%");
        return filter;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setId(String id) {
        this.id = id;
    }
}
