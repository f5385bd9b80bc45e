/*
 * Single-method contract for supplying a newly built View on demand.
 */
package com.priviza.android.widget;

import android.view.View;

public interface ViewInflater {

    View inflate();
}
