/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging), not the real class:
 * the served release can't run beside this project's android.support 28 build and its instance-ID
 * stand-in (see FirebaseMessagingService). A message is a Bundle of strings: "message_id", the
 * notification fields under "notification." + title, body, color, click_action, sound, tag, and
 * every other key is data.
 */
package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

  /** The action of the Intent that delivers a message to a FirebaseMessagingService. */
  public static final String ACTION = "com.google.firebase.MESSAGING_EVENT";

  private static final String MESSAGE_ID = "message_id";
  private static final String NOTIFICATION = "notification.";

  private final Bundle bundle;

  public RemoteMessage(Bundle bundle) {
    this.bundle = new Bundle(bundle);
  }

  public String getMessageId() {
    return bundle.getString(MESSAGE_ID);
  }

  public Map<String, String> getData() {
    Map<String, String> data = new HashMap<>();
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);
      if (!MESSAGE_ID.equals(key) && !key.startsWith(NOTIFICATION) && value != null) {
        data.put(key, String.valueOf(value));
      }
    }
    return data;
  }

  /** The notification part, or null when the message carries data only. */
  public Notification getNotification() {
    for (String key : bundle.keySet()) {
      if (key.startsWith(NOTIFICATION)) {
        return new Notification(bundle);
      }
    }
    return null;
  }

  /** An Intent that delivers this message to a FirebaseMessagingService. */
  public Intent toIntent() {
    return new Intent(ACTION).putExtras(bundle);
  }

  public static class Notification {
    private final Bundle bundle;

    Notification(Bundle bundle) {
      this.bundle = bundle;
    }

    private String get(String field) {
      return bundle.getString(NOTIFICATION + field);
    }

    public String getTitle() {
      return get("title");
    }

    public String getBody() {
      return get("body");
    }

    public String getColor() {
      return get("color");
    }

    public String getClickAction() {
      return get("click_action");
    }

    public String getSound() {
      return get("sound");
    }

    public String getTag() {
      return get("tag");
    }
  }

  public static class Builder {
    private final Bundle bundle = new Bundle();

    public Builder setMessageId(String messageId) {
      bundle.putString(MESSAGE_ID, messageId);
      return this;
    }

    public Builder addData(String key, String value) {
      bundle.putString(key, value);
      return this;
    }

    public Builder setNotification(String title, String body) {
      bundle.putString(NOTIFICATION + "title", title);
      bundle.putString(NOTIFICATION + "body", body);
      return this;
    }

    public RemoteMessage build() {
      return new RemoteMessage(bundle);
    }
  }
}
