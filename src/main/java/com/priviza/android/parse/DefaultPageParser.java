/*
 * Page parser bound to the base Page model, adding nothing.
 */
package com.priviza.android.parse;

import com.priviza.android.model.Page;

public final class DefaultPageParser extends PageParser<Page> { }
