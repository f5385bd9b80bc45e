package com.norverix.android.directory;

import com.priviza.android.volley.ComplexVolleyRequestExecutor;

/**
 * Request executor for directory data. The four-argument doRequest sends a GET through the
 * overridable five-argument form, so subclasses can answer some URLs themselves.
 */
public class DirectoryRequestExecutor extends ComplexVolleyRequestExecutor {
}
