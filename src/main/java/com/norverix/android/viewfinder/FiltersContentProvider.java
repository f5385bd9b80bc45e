package com.norverix.android.viewfinder;

import com.priviza.android.content.DataContentProvider;

/**
 * Entity source for Filters data.
 */

public class FiltersContentProvider extends DataContentProvider {

}
