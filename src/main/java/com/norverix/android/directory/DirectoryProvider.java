/*
 * A content provider that takes all of its behavior from DataContentProvider unchanged.
 */
package com.norverix.android.directory;

import com.priviza.android.content.DataContentProvider;

public class DirectoryProvider extends DataContentProvider {
}
