/*
 * Reports a check's status, FAILED (0) or UP_TO_DATE (1), and dialog dismissal.
 */
package com.priviza.android.version;

public interface VersionControlListener
{
    int FAILED = 0;
    int UP_TO_DATE = FAILED + 1;

    void onVersionStatusReceived(int status);
    void onVersionDialogDismiss(Version version);
}
