/*
 * Empty class with no fields or behavior, so it carries no data.
 */
package com.priviza.android.auth;

public class ActivityDelegateResult {
}
