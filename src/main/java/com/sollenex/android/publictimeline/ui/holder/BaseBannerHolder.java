/*
 * Holds a banner's inflated root view and its category, UNKNOWN until set.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.view.View;

public abstract class BaseBannerHolder {
    public View rootView;
    public CategoryType category = CategoryType.UNKNOWN;
}
