/*
 * Holds the update prompt that VersionCheckAsyncTask fills from the response and
 * VersionDialogBuilder shows.
 */
package com.priviza.android.version;

public class Version {
    int version_code;
    String title;
    String body;
    String cancel_button;
    String confirm_button;

    // Updates minimum/required
    boolean update_required;
    String store_link;

    public boolean isUpdateRequired() {
        return update_required;
    }
}
