package com.norverix.android.viewfinder.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents one attribute of a LabelledImage.
 */
public class Attribute {
  private JSONObject jsonObject;
  private Integer order;

  public Attribute(JSONObject record) {
    try {
      // The record is always kept; order stays null when it has no integer "order".
      jsonObject = record;
      order = record.getInt("order");
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public String getKey(String language) {
    try {
      // Looks up "key_" plus the language, and returns "" when that key is absent.
      return jsonObject.getString("key_" + language);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return "";
  }

  public String getValue(String language) {
    try {
      return jsonObject.getString("value_" + language);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return "";
  }

  public Integer getOrder() {
    return order;
  }
}
