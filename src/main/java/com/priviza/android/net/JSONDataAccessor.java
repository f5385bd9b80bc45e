/*
 * Wraps either a JSONObject or a JSONArray from org.json behind the DataAccessor interface, so
 * callers read, search, filter, transform and modify JSON through one set of methods. Keyed reads
 * first try a direct lookup on the object and, when that throws, fall back to a path expression (a
 * key holding a dot or brackets) that JSONOperation compiles once and that is cached by key hash
 * in operationSparseArray. Array-walking methods such as collect, map and forEachItem reuse one
 * scratch accessor, pointing its object or array field at each element before handing it to the
 * caller's filter or transform. Nested JSONObject and JSONArray values come back wrapped in new
 * accessors that share the same org.json instances, so writes through them show up here. equals
 * compares the equality-key value first and then the serialized text.
 */
package com.priviza.android.net;

import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import com.priviza.android.logging.Logger;
import com.priviza.android.script.AccessUtil;
import com.priviza.android.util.CoreMathUtil;
import com.priviza.android.util.JSONOperation;
import com.priviza.android.util.NullSafety;
import com.priviza.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONDataAccessor extends BaseDataAccessor {

  /**
   * Name of the field whose value isEqualTo compares before comparing full text; an empty key
   * skips that value check.
   */
  private String equalityKey = "id";

  public JSONDataAccessor() {
    object = new JSONObject();
  }

  /**
   * Another JSONDataAccessor is turned into its text and parsed again, so the result is a separate
   * copy rather than shared. A Map is copied into a new JSONObject, and a trimmed string starting
   * with "[" parses as an array while any other string parses as an object. A parse failure is
   * only logged, and any other type, including null, leaves both object and array null.
   */
  public JSONDataAccessor(Object content) {
    if (content instanceof JSONDataAccessor) {
      content = content.toString();
    }

    if (content instanceof JSONObject) {
      object = (JSONObject) content;
    } else if (content instanceof JSONArray) {
      array = (JSONArray) content;
    } else if (content instanceof Map) {
      object = new JSONObject((Map) content);
    } else if (content instanceof String) {
      String content2String = ((String) content).trim();
      try {
        if (content2String.startsWith("[")) {
          array = new JSONArray(content2String);
        } else {
          object = new JSONObject(content2String);
        }
      } catch (Throwable ionored) {
        Logger.getGlobal().log("JSONDataAccessor -- this string is not JSON. \n" + content);
      }
    }
  }

  /**
   * Shares the given array instead of copying it, so changes made through this accessor change the
   * caller's array.
   */
  public JSONDataAccessor(JSONArray array) {
    this.array = array;
    object = null;
  }

  /**
   * Shares the given object instead of copying it.
   */
  public JSONDataAccessor(JSONObject object) {
    this.object = object;
    array = null;
  }

  /**
   * Creates an empty object first when none exists, so an array-backed or unparsed accessor gains
   * an object field. Returns false, after printing the stack trace, only when the underlying put
   * throws a JSONException.
   */
  public boolean putString(String name, String value) {
    if (object == null) {
      object = new JSONObject();
    }
    try {
      object.put(name, value);
      return true;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return false;
  }

  public void setEqualityKey(String equalityKey) {
    this.equalityKey = equalityKey;
  }

  public String getEqualityKey() {
    return equalityKey;
  }

  /**
   * Usually one of object and array is set. EmptyAccess sets both, and the Object constructor
   * leaves both null for non-JSON input; most methods check each for null.
   */
  protected JSONObject object;
  protected JSONArray array;

  /**
   * Key order for index access in getItemAt, built on the first call and not rebuilt, so keys
   * added later have no index.
   */
  private List<String> keys;

  /**
   * Compiled path operations keyed by the path's hashCode, shared by get, getAsString,
   * getAsInteger and put so each path is parsed only once per accessor.
   */
  private SparseArray<JSONOperation> operationSparseArray = new SparseArray<>();

  @Override
  public int size() {
    if (object != null) {
      return object.length();
    }
    if (array != null) {
      return array.length();
    }
    return 0;
  }

  @Override
  public boolean containsKey(String key) {
    if (object != null) {
      return object.has(key) || key.contains(".") || key.equals("[]");
    }
    return false;
  }

  @Override
  public boolean containsKeyWithValue(String key, String value) {
    boolean returnVal = false;
    if (object != null) {
      try {
        returnVal = containsKey(key) && object.getString(key).equals(value);
      } catch (Throwable e) {
        Logger.getGlobal().log(e.getMessage(), e);
      }
    } else if (array != null) {
      for (int i = 0; i < array.length(); i++) {
        try {
          JSONObject jsonObject = array.getJSONObject(i);
          JSONDataAccessor jdo = new JSONDataAccessor(jsonObject);
          String resultValue = jdo.getAsString(key);
          returnVal = resultValue.equals(value);
          if (returnVal) {
            break;
          }
        } catch (Throwable e) {
          Logger.getGlobal().log(e.getMessage(), e);
        }
      }
    }
    return returnVal;
  }

  @Override
  public Object get(String key) {
    Object result = null;
    if (object != null && key != null) {
      try {
        Object jsonObjectResult = object.get(key);
        if (jsonObjectResult != JSONObject.NULL) {
          result = jsonObjectResult;
        }
      } catch (Throwable ignored) {
        if (key.contains(".") || (key.contains("[") && key.contains("]"))) {
          JSONOperation operation = operationSparseArray.get(key.hashCode());
          if (operation == null) {
            operation = JSONOperation.create(key);
            operationSparseArray.put(key.hashCode(), operation);
          }
          Object jsonOperationResult = operation.get(this);
          if (jsonOperationResult != JSONObject.NULL) {
            result = jsonOperationResult;
          }
        }
      }
    }
    if (result instanceof JSONObject) {
      result = new JSONDataAccessor((JSONObject) result);
    } else if (result instanceof JSONArray) {
      result = new JSONDataAccessor((JSONArray) result);
    }
    return result;
  }

  @Override
  public DataAccessor getReader(String key) {
    // An empty key returns the array itself. Otherwise the value is passed to the Object
    // constructor: nested containers are shared, a string value is parsed as JSON, and a missing
    // key gives an accessor with both fields null. EmptyAccess is returned when there is no
    // object, so the result is never null.
    if (TextUtils.isEmpty(key) && array != null) {
      return new JSONDataAccessor(array);
    }
    if (object != null) {
      return new JSONDataAccessor(object.opt(key));
    }
    return new EmptyAccess();
  }

  @Override
  public DataAccessor getReader(String key, ItemFilter<DataAccessor> filter) {
    JSONDataAccessor dataAccessor = new JSONDataAccessor();
    if (TextUtils.isEmpty(key)) {
      if (array != null) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
          Object next = array.opt(i);
          if (matchFilter(next, filter, dataAccessor)) {
            jsonArray.put(next);
          }
        }
        return new JSONDataAccessor(jsonArray);
      }
    } else {
      JSONArray values = object.optJSONArray(key);
      if (values != null) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < values.length(); i++) {
          Object next = values.opt(i);
        if (matchFilter(next, filter, dataAccessor)) {
          jsonArray.put(next);
        }
        }
        return new JSONDataAccessor(jsonArray);
      }
    }
    return null;
  }

  @Override
  public String getAsString(String key) {
    // Follows the same lookup order as get but returns text, so a number 3 becomes "3". A missing
    // key that is not a path, a JSON null or a missing object all give an empty string; path keys
    // use the operation's own string reading.
    String result = "";
    if (object != null && key != null) {
      try {
        Object jsonObjectResult = object.get(key);
        if (jsonObjectResult != null && jsonObjectResult != JSONObject.NULL) {
          result = String.valueOf(jsonObjectResult);
        }
      } catch (Throwable ignored) {
        if (key.contains(".") || (key.contains("[") && key.contains("]"))) {
          JSONOperation operation = operationSparseArray.get(key.hashCode());
          if (operation == null) {
            operation = JSONOperation.create(key);
            operationSparseArray.put(key.hashCode(), operation);
          }
          result = operation.getAsString(this);
        }
      }
    }

    return result;
  }

  @Override
  public Long getAsLong(String key) {
    // Reads only the literal key with no path fallback, and gives 0L when the value is missing or
    // org.json cannot convert it.
    Long result;
    try {
      result = object.getLong(key);
    } catch (JSONException e) {
      result = 0L;
    }
    return result;
  }

  /**
   * Only text that StringUtil.couldBeAnInteger accepts is parsed, through CoreMathUtil.asDouble.
   * The cast to int truncates toward zero and clamps values beyond the int range, so "42" gives
   * 42. Rejected text or NaN returns datDefault.
   */
  private static int asInt(String value, int datDefault) {
    double number;

    if (StringUtil.couldBeAnInteger(value)) {
      number = CoreMathUtil.asDouble(value);
    } else {
      number = Double.NaN;
    }

    if (!Double.isNaN(number)) {
      return (int) number;
    }
    return datDefault;
  }

  @Override
  public Integer getAsInteger(String key, int datDefault) {
    Integer result = datDefault;
    if (object != null && key != null) {
      try {
        Object jsonObjectResult = object.get(key);
        if (jsonObjectResult != null && jsonObjectResult != JSONObject.NULL) {
          result = asInt(String.valueOf(jsonObjectResult), datDefault);
        }
      } catch (Throwable error) {
        if (key.contains(".") || (key.contains("[") && key.contains("]"))) {
          JSONOperation operation = operationSparseArray.get(key.hashCode());
          if (operation == null) {
            operation = JSONOperation.create(key);
            operationSparseArray.put(key.hashCode(), operation);
          }
          String jsonOperationResult = operation.getAsString(this);
          result = asInt(jsonOperationResult, datDefault);
        }
      }
    }
    return result;
  }


  @Override
  public Double getAsDouble(String key) {
    Double result;
    try {
      result = object.getDouble(key);
    } catch (JSONException e) {
      result = Double.NaN;
    }
    return result;
  }

  @Override
  public Boolean getAsBoolean(String key) {
    Boolean result;
    try {
      result = object.getBoolean(key);
    } catch (JSONException e) {
      result = false;
    }
    return result;
  }

  @Override
  public Set<Map.Entry<String,Object>> valueSet(){
    Set<Map.Entry<String, Object>> result = Collections.emptySet();
    if (object != null) {
      // Reads the JSONObject's internal backing map by reflection.
      Map<String, Object> internalMap = (Map<String, Object>) AccessUtil.getField(object, "nameValuePairs");
      if (internalMap != null) {
        result = internalMap.entrySet();
      }
    }

    return result;
  }

  @Override
  public Set<String> keySet() {
    Set<String> result = new LinkedHashSet<>();
    if (object != null) {
      Iterator<String> iterator = object.keys();
      while (iterator.hasNext()) {
        result.add(iterator.next());
      }
    }
    return result;
  }

  @Override
  public Iterator<String> keys() {
    return object != null ? object.keys() : null;
  }

  @Override
  public DataAccessor getItemAt(int index) {
    if (array == null) {
      if (object != null) {
        if (keys == null) {
          Iterator<String> iterator = object.keys();
          keys = new ArrayList<>(object.length());
          while (iterator.hasNext()) {
            keys.add(iterator.next());
          }
        }
        return new JSONDataAccessor(object.opt(keys.get(index)));
      }
      return null;
    }

    Object item = array.opt(index);
    if (item instanceof JSONObject || item instanceof JSONArray) {
      return new JSONDataAccessor(item);
    }

    return item != null ? new StringDataAccessor(String.valueOf(item)) : null;
  }

  /**
   * Returns true when there is no object, the key is missing, or its value is an empty array.
   */
  @Override
  public boolean hasNullOrEmptyReader(String key) {
    boolean returned = true;
    if (object != null) {
      Object item = object.opt(key);
      if (item != null) {
        // JSON null is stored as the JSONObject.NULL object, which is not Java null, so a key
        // holding JSON null counts as present and non-empty.
        if (!(item instanceof JSONArray) || ((JSONArray)item).length() != 0) {
          returned = false;
        }
      }
    }

    return returned;
  }

  @Override
  public String findAsString(String key, String findKey, String findValue) {
    String result = "";
    if (array != null) {
      for (int i = 0; i < array.length(); i++) {
        JSONObject item = array.optJSONObject(i);
        String itemValue = item != null ? item.optString(findKey) : null;
        if (findValue.equals(itemValue)) {
          result = item.optString(key);
          break;
        }
      }
    } else if (object != null) {
      String itemValue = object.optString(findKey);
      if (findValue.equals(itemValue)) {
        result = object.optString(key);
      }
    }
    return result;
  }

  @Override
  public Integer findAsInteger(String key, String findKey, String findValue, int defaultValue) {
    String asString = findAsString(key, findKey, findValue);
    Integer result;
    try {
      result = Integer.parseInt(asString);
    } catch (Throwable ignored) {
      result = defaultValue;
    }
    return result;
  }

  @Override
  public DataAccessor find(String key, String value) {
    JSONDataAccessor result = null;
    if (!TextUtils.isEmpty(value)) {
      if (array != null) {
        for (int i = 0; i < array.length(); i++) {
          JSONObject item = array.optJSONObject(i);
          if (item != null && value.equals(item.optString(key))) {
            result = new JSONDataAccessor(item);
            break;
          }
        }

      } else if (object != null) {

      }
    }
    return result;
  }

  @Override
  public DataAccessorResult findItem(String key, String value) {
    DataAccessorResult result = new DataAccessorResult();
    if (!TextUtils.isEmpty(value)) {
      if (array != null) {
        for (int i = 0; i < array.length(); i++) {
          JSONObject item = array.optJSONObject(i);
          if (item != null && value.equals(item.optString(key))) {
            result.accessor = new JSONDataAccessor(item);
            result.index = i;
            break;
          }
        }

      } else if (object != null) {

      }
    }
    return result;
  }

  @Override
  public DataAccessor remove(String key, String value) {
    JSONDataAccessor result = null;
    if (!TextUtils.isEmpty(value)) {
      if (array != null) {
        JSONArray newArray = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
          JSONObject item = array.optJSONObject(i);

          if (item == null || !value.equals(item.optString(key))) {
            newArray.put(array.opt(i));
          } else {
            result = new JSONDataAccessor(item);
          }
        }
        array = newArray;

      } else if (object != null) {

      }
    }
    return result;
  }

  @Override
  public DataAccessor groupAll(String key) {
    return groupAll(key, item -> true);
  }

  @Override
  public boolean remove(String key) {
    boolean result;
    if (object != null) {
      result = object.remove(key) != null;
    } else {
      result = false;
    }
    return result;
  }

  @Override
  public DataAccessor groupAll(String key, ItemFilter filter) {
    JSONDataAccessor result = null;
    if (array != null) {
      JSONArray newArray = new JSONArray();
      for (int i = 0; i < array.length(); i++) {
        JSONObject item = array.optJSONObject(i);
        Object itemValue = item.opt(key);
        if (itemValue instanceof JSONArray) {
          for (int j = 0; j < ((JSONArray)itemValue).length(); j++) {
            try {
              Object valueAt = ((JSONArray)itemValue).get(j);
              if (filter == null || filter.accept(valueAt)) {
                newArray.put(valueAt);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }
      }
      result = new JSONDataAccessor(newArray);

    }
    return result;
  }

  @Override
  public DataAccessor map(Transform transform) {
    DataAccessor result;
    if (array != null) {
      JSONArray newArray = new JSONArray();
      JSONDataAccessor reusable = new JSONDataAccessor();
      for (int i = 0; i < array.length(); i++) {
        // Both fields are cleared because applyTransform sets only one; otherwise an array element
        // after an object element would leave the old object visible.
        reusable.object = null;
        reusable.array = null;
        Object next = array.opt(i);
        newArray.put(applyTransform(next, transform, reusable));
      }
      result = new JSONDataAccessor(newArray);
    } else {
      result = new ThereIsNoResultAccessor();
    }
    return result;
  }

  @Override
  public DataAccessor collect(ItemFilter<DataAccessor> filter) {
    DataAccessor result = null;
    if (array != null) {
      JSONDataAccessor reusable = new JSONDataAccessor();
      JSONArray newArray = new JSONArray();
      for (int i = 0; i < array.length(); i++) {
        Object next = array.opt(i);
        reusable.object = null;
        reusable.array = null;
        if (matchFilter(next, filter, reusable)) {
          newArray.put(next);
        }
      }
      result = new JSONDataAccessor(newArray);
    }
    return result;
  }

  @Override
  public void forEach(String operation, ItemFilter filter) {
    DataAccessor reader = getReader(operation);
    reader.forEach(filter);
  }

  @Override
  public void forEachItem(String operation, ItemFilter<DataAccessor> filter) {
    DataAccessor reader = getReader(operation);
    reader.forEachItem(filter);
  }

  /**
   * Points reader at the element and reports true only for an object or array element that the
   * filter accepts. Primitive elements never reach the filter, and callers clear reader's fields
   * before each call.
   */
  private boolean matchFilter(Object item,
                              ItemFilter<DataAccessor> filter,
                              JSONDataAccessor reader) {
    boolean result = false;
    boolean didAssign = false;

    if (item instanceof JSONObject) {
      reader.object = (JSONObject) item;
      didAssign = true;
    } else if (item instanceof JSONArray) {
      reader.array = (JSONArray) item;
      didAssign = true;
    }

    if (didAssign && filter != null && filter.accept(reader)) {
      result = true;
    }

    return result;
  }

  /**
   * Works like matchFilter but returns the transform's result, or null for primitive elements or a
   * null transform.
   */
  private <R> R applyTransform(Object object,
                               Transform<R> transform,
                               JSONDataAccessor reader) {
    R result = null;
    boolean didAssign = false;

    if (object instanceof JSONObject) {
      reader.object = (JSONObject) object;
      didAssign = true;
    } else if (object instanceof JSONArray) {
      reader.array = (JSONArray) object;
      didAssign = true;
    }

    if (didAssign && transform != null) {
      result = transform.apply(reader);
    }

    return result;
  }

  @Override
  public void forEachItem(ItemFilter<DataAccessor> filter) {
    if (array != null) {
      JSONDataAccessor reusable = new JSONDataAccessor();
      for (int i = 0; i < array.length(); i++) {
        Object item = array.opt(i);
        reusable.object = null;
        reusable.array = null;
        matchFilter(item, filter, reusable);
      }
    }
  }

  @Override
  public void forEachItemReversed(ItemFilter<DataAccessor> filter) {
    if (array != null) {
      JSONDataAccessor reusable = new JSONDataAccessor();

      for (int i = array.length() - 1; i >= 0; i--) {
        Object item = array.opt(i);

        reusable.object = null;
        reusable.array = null;
        matchFilter(item, filter, reusable);
      }
    }
  }

  @Override
  public void removeMatches(ItemFilter<DataAccessor> filter) {
    if (array != null) {
      JSONDataAccessor reusable = new JSONDataAccessor();

      for (int i = 0; i < array.length(); i++) {
        Object item = array.opt(i);

        reusable.object = null;
        reusable.array = null;

        if (matchFilter(item, filter, reusable) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          // The decrement makes the loop test index i again, because after removal the next
          // element has shifted into it: for [a,b,c] with b removed at 1, c moves to 1 and is
          // checked next.
          array.remove(i--);
        }
      }
    }
  }

  @Override
  public void forEachField(FieldFilter filter) {
    if (object != null) {
      Iterator<String> iterator = object.keys();
      while (iterator.hasNext()) {
        String key = iterator.next();
        filter.accept(key, object.opt(key));
      }
    }
  }

  @Override
  public void forEach(ItemFilter filter) {
    if (array != null) {
      for (int i = 0; i < array.length(); i++) {
        if (filter.accept(array.opt(i))) {
          break;
        }
      }
    }
  }

  @Override
  public DataAccessor search(Search search) {
    if (array != null) {
      for (int i = 0; i < array.length(); i++) {
        search.check(array.opt(i));
      }
    }
    return search.getResult();
  }

  @Override
  public boolean isArray() {
    return array != null;
  }

  @Override
  public void sort(Comparator comparator) {
    if (array != null) {
      // Sorts the JSONArray's internal backing list in place.
      List list = (List) AccessUtil.getField(array, "values");
      Collections.sort(list, comparator);
    }
  }

  @Override
  public void put(String name, Object value) {
    if (object != null) {
      try {
        if (value instanceof JSONDataAccessor) {
          value = ((JSONDataAccessor) value).isArray() ? ((JSONDataAccessor) value).toJSONArray()
              : ((JSONDataAccessor) value).toJSONObject();
        } else if (value instanceof Map) {
          try {
            value = new JSONObject((Map) value);
          } catch (Throwable error) {
            Logger.getGlobal().log("Couldn't put map into JSONObject", error);
          }
        }

        if (name.contains(".") || (name.contains("[") && name.contains("]"))) {
          // Splits at the last dot or bracket: "a.b.c" resolves parent "a.b" through a cached
          // JSONOperation and writes key "c" into it, and "a[2]" writes index 2 of the array "a".
          // The write happens only when the parent resolves to a JSONDataAccessor; otherwise it
          // is dropped without notice.
          int lastIndexOf = Math.max(name.lastIndexOf("."), name.lastIndexOf("["));
          // For "a.b[3]", the last dot is at 1 and the last bracket at 3, so the parent path is
          // "a.b" and the subkey "3]" is later stripped to index 3.
          String key = name.substring(0,lastIndexOf);
          String subkey = name.substring(lastIndexOf + 1,name.length());

          JSONOperation operation = operationSparseArray.get(key.hashCode());
          if (operation == null) {
            operation = JSONOperation.create(key);
            operationSparseArray.put(key.hashCode(), operation);
          }
          Object jsonOperationResult = operation.get(this);

          if (jsonOperationResult instanceof JSONDataAccessor) {
            if (name.charAt(lastIndexOf) == '.') {
              ((JSONDataAccessor) jsonOperationResult).put(subkey, value);
            } else if (StringUtil.couldBeAnInteger(subkey = subkey.replace("]", "").trim())) {
              ((JSONDataAccessor) jsonOperationResult).put(Integer.parseInt(subkey), value);
            }
          }

        } else {
          // Keys without dots or brackets are written directly, replacing any earlier value.
          object.put(name, value);
        }

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void put(int index, Object value) {
    if (array != null) {
      try {
        if (value instanceof JSONDataAccessor) {
          value = ((JSONDataAccessor) value).isArray() ? ((JSONDataAccessor) value).toJSONArray()
              : ((JSONDataAccessor) value).toJSONObject();
        }

        array.put(index, value);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void put(Object value) {
    if (array != null) {
      try {
        if (value instanceof JSONDataAccessor) {
          value = ((JSONDataAccessor) value).isArray() ? ((JSONDataAccessor) value).toJSONArray()
              : ((JSONDataAccessor) value).toJSONObject();
        }

        array.put(value);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void insert(int i, Object value) {
    if (array != null) {
      try {
        if (value instanceof JSONDataAccessor) {
          value = ((JSONDataAccessor) value).isArray() ? ((JSONDataAccessor) value).toJSONArray()
                  : ((JSONDataAccessor) value).toJSONObject();
        }

        // Shift the elements from index i one place to the right.
        if (i < array.length()) {
          // Moves each element one place right, starting at i: for [a,b,c] and insert(1,x), c goes
          // to 3, b goes to 2, and then x is written at 1, giving [a,x,b,c]. When i is at or past
          // the end, no shift happens.
          Object que = array.get(i);
          Object buf = null;
          int size = array.length() - i;
          for (int j = 1; j <= size; j++) {
            buf = array.opt(i + j);
            array.put(i + j, que);
            que = buf;
          }
        }

        array.put(i, value);
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public String toHttpBodyFormat() {
    return toString();
  }

  @Override
  public void putAll(DataAccessor other) {
    merge(object, extractJSONObject(other));
  }

  public void groupBy(String from, String to) {
    if (array != null) {
    }
  }

  @Override
  public int hashCode() {
    int result = object != null ? object.toString().hashCode() : 0;
    result = 31 * result + (array != null ? array.toString().hashCode() : 0);
    return result;
  }

  @Override
  public boolean equals(Object o) {
    return o == this || (o instanceof JSONDataAccessor && isEqualTo((JSONDataAccessor) o));
  }

  /**
   * Checks in order, from cheapest to most costly: the same fields are set, the sizes match, the
   * equality key names match, the equality-key values match (skipped for an empty key), and
   * finally the full JSON texts are equal.
   */
  private boolean isEqualTo(JSONDataAccessor other) {
    if (other.object == null == (object == null) && other.array == null == (array == null)) {
      if (other.size() == size()) {
        if (equalityKey.equals(other.equalityKey)) {
          if (equalityKey.isEmpty() || NullSafety.areEqual(other.get(equalityKey),
              get(equalityKey))) {
            return other.toString().equals(toString());
          }
        }
      }
    }
    return false;
  }

  @Override
  public String toString() {
    // Neither object nor array gives an empty string.
    if (object != null) {
      return object.toString();
    } else if (array != null) {
      return array.toString();
    }
    return "";
  }

  /**
   * Returns the live object, or null when this accessor is array-backed.
   */
  public JSONObject toJSONObject() {
    return object;
  }

  /**
   * Returns the live array, or null when this accessor is object-backed.
   */
  public JSONArray toJSONArray() {
    return array;
  }

  /**
   * A MapDataAccessor is copied into a new object, while a JSONDataAccessor's own object is
   * returned shared.
   */
  private JSONObject extractJSONObject(DataAccessor other) {
    JSONObject result = new JSONObject();
    if (other instanceof MapDataAccessor) {
      result = new JSONObject(((MapDataAccessor) other).toMap());
    }

    if (other instanceof JSONDataAccessor) {
      result = ((JSONDataAccessor) other).toJSONObject();
    }
    return result;
  }

  /**
   * When result is null, original is copied by reparsing its text, so original stays unchanged;
   * each top-level key of overrides then replaces the same key in result.
   */
  private static JSONObject merge(JSONObject original, JSONObject overrides, JSONObject result) {
    try {
      if (result == null) {
        result = new JSONObject(original.toString());
      }
      Iterator<String> iterator = overrides.keys();
      while (iterator.hasNext()) {
        String key = iterator.next();
        try {
          result.put(key, overrides.get(key));
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Changes original in place at top level only, so nested objects are replaced whole:
   * {"a":{"x":1}} merged with {"a":{"y":2}} gives {"a":{"y":2}}.
   */
  private static void merge(JSONObject original, JSONObject overrides) {
    Iterator<String> iterator = overrides.keys();
    while (iterator.hasNext()) {
      String key = iterator.next();
      try {
        original.put(key, overrides.get(key));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Holds an empty array and an empty object, so reads return their defaults, size is 0 and
   * isArray reports true.
   */
  static class EmptyAccess extends JSONDataAccessor {

    EmptyAccess() {
      this.array = new JSONArray();
      this.object = new JSONObject();
    }
  }



  /**
   * Scans objects for the smallest numeric value under key and keeps that object. currentMinimum
   * starts at Double.MAX_VALUE, so the first finite smaller value is taken.
   */
  public static class MinimumValueSearch implements Search<JSONObject> {

    private final String key;

    public MinimumValueSearch(String key) {
      this.key = key;
    }

    private double currentMinimum = Double.MAX_VALUE;
    private boolean minBoundsSet;
    private double minBound;
    private JSONObject value;

    /**
     * With a bound, the stored minimum becomes the larger of the bound and the new value.
     */
    public MinimumValueSearch(String key, double min) {
      this.key = key;
      minBound = min;
      minBoundsSet = true;
    }

    @Override
    public DataAccessor getResult() {
      // Wraps the chosen object; when nothing was chosen, value is null and the accessor has
      // neither field set.
      return new JSONDataAccessor(value);
    }

    @Override
    public void check(JSONObject object) {
      // optDouble gives NaN for missing or non-numeric values, and those are skipped. With bound
      // 10 and values 15 then 5, the first gives a minimum of 15; the second is below 15, so it
      // becomes the result and the minimum is set to 10.
      double itemValue = object.optDouble(key);
      if (!Double.isNaN(itemValue) && itemValue < currentMinimum) {
        if (minBoundsSet) {
          currentMinimum = Math.max(minBound, itemValue);
        } else {
          currentMinimum = itemValue;
        }
        value = object;
      }
    }
  }
}
