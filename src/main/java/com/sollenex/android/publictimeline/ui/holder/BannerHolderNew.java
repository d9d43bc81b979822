/*
 * Inflates the new editorial pager card layout with no parent into the shared rootView, then binds
 * the annotated field, so pager is set once construction returns.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;
import android.view.LayoutInflater;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.ConvenientBanner;

public class BannerHolderNew extends BaseBannerHolder {
    @BindView(R.id.banner)
    public ConvenientBanner pager;

    public BannerHolderNew(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.cmy_editorial_card_pager_new, null);
        ButterKnife.bind(this, rootView);
    }
}
