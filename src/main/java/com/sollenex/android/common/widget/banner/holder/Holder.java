package com.sollenex.android.common.widget.banner.holder;

import android.view.View;

/**
 * Base of a banner page's view holder: the page's views are found in initView and filled in
 * bindData.
 */
public abstract class Holder<T> extends BannerViewHolder<T> {

    public Holder(View itemView) {
        super(itemView);
    }
}
