package com.priviza.android.action;

import com.priviza.android.model.Page;

/**
 * Implement this if an {@link Action} needs to know what Page contains the {@link UIElement}.
 */
public interface PageAware {
    /**
     * Receives the Page that contains the action's UIElement.
     */
    void onPageAvailable(Page page);
}
