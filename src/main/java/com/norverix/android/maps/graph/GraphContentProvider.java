/*
 * Registers the shared DataContentProvider behaviour under this class, adding nothing of its own.
 */
package com.norverix.android.maps.graph;

import com.priviza.android.content.DataContentProvider;

public class GraphContentProvider extends DataContentProvider
{
}
