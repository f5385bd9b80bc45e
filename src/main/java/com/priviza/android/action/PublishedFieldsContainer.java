package com.priviza.android.action;

import android.os.Bundle;

/**
 * Shares the fields published by the implementer, where the keys are the aliases for the
 * requested fields.
 */
public interface PublishedFieldsContainer {

    /**
     * Callers in this package treat a null result as having no fields.
     */
    Bundle getPublishedFields();
}
