package com.norverix.android.viewfinder;

/**
 * One selectable language: the key used in label_<key> data fields and the title shown in the
 * list.
 */
public class Language {
  private final String key;
  private final String title;

  public Language(String key, String title) {
    this.key = key;
    this.title = title;
  }

  public String getKey() {
    return key;
  }

  public String getTitle() {
    return title;
  }
}
