/*
 * Exposes the rows of a cursor to a LabelledViewGroup, one image label per row. Every accessor
 * first moves the shared cursor to the requested position and then reads that row's columns
 * through basicReader, which wraps the same cursor, so the move has to come before the read.
 * Attributes, label text and the top and bottom coordinates are stored as JSON text and are parsed
 * again on each call.
 */
package com.norverix.android.viewfinder.data;

import android.database.Cursor;
import android.util.Pair;

import com.priviza.android.cursor.BasicReader;
import com.norverix.android.viewfinder.widget.LabelledViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * LabelledViewGroup Adapter that categorizes all pertinent image data by
 * particular attributes.
 */
public class LabelledImageAdapter implements LabelledViewGroup.Adapter<List<Attribute>> {
  private Cursor data;

  private BasicReader basicReader;

  public LabelledImageAdapter(Cursor data) {
    basicReader = new BasicReader(data);
    basicReader.reset();
    basicReader.moveToNext();

    this.data = data;
  }

  @Override
  public List<Attribute> getItem(int position) {
    data.moveToPosition(position);
    List<Attribute> attributeList = new ArrayList<>();
    try {
      // On a malformed array the returned list is empty, or it holds only the attributes parsed
      // before the bad entry.
      JSONArray jsonArray = new JSONArray(basicReader.get("attributes"));
      for (int i = 0; i < jsonArray.length(); i++ ) {
        attributeList.add(new Attribute(jsonArray.getJSONObject(i)));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return attributeList;
  }

  @Override
  public String getItemID(int position) {
    data.moveToPosition(position);
    return basicReader.getId();
  }

  @Override
  public boolean isEmpty() {
    return data.getCount() == 0;
  }

  @Override
  public int getItemCount() {
    return data.getCount();
  }

  @Override
  public String getLabel(int position, String language) {
    data.moveToPosition(position);
    return basicReader.get("label_name_" + language);
  }

  private int x = -1;
  private int y = -1;
  private int top_y = -1;

  @Override
  public Pair<Integer, Integer> getPosition(int position) {
    data.moveToPosition(position);
    cachePosition();
    return new Pair<Integer, Integer>(x, y);
  }

  @Override
  public int getHeight(int position) {
    data.moveToPosition(position);
    cachePosition();
    // Height is the bottom y minus the top y, so a bottom of {"x":10,"y":200} and a top of
    // {"y":150} give 50.
    return y - top_y;
  }

  private void cachePosition() {
    // Cache top and bottom coordinates so we can access both on next call.
    try {
      // A null column skips its block, so x, y or top_y keep the values from the previous call,
      // which may belong to another row.
      if (!JSONObject.NULL.equals(basicReader.get("bottom"))) {
        JSONObject jsonObject = new JSONObject(basicReader.get("bottom"));
        x = jsonObject.getInt("x");
        y = jsonObject.getInt("y");
      }
      if (!JSONObject.NULL.equals(basicReader.get("top"))) {
        JSONObject jsonObject = new JSONObject(basicReader.get("top"));
        top_y = jsonObject.getInt("y");
      }
    } catch (JSONException e) {
      // Unknown position. Give error values to the coordinates.
      x = -1;
      y = -1;
      top_y = -1;
    }
  }
}
