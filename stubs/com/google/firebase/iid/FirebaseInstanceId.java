/*
 * Stand-in for Firebase's FirebaseInstanceId (its tokens come from Google's servers, which can't
 * be had here). The token is made on the device: a random UUID, kept for the life of the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
  private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

  private final String token = UUID.randomUUID().toString();

  private FirebaseInstanceId() {}

  public static FirebaseInstanceId getInstance() {
    return INSTANCE;
  }

  public String getToken() {
    return token;
  }
}
