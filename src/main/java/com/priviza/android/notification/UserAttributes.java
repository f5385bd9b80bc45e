/*
 * Looks up a user attribute's value by field name.
 */
package com.priviza.android.notification;

public interface UserAttributes {

    String get(String field);

}
