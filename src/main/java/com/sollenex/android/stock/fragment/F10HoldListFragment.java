/*
 * Lists institutional holders as two-column rows of name and holding ratio in a
 * CommonInfoListView. setData may run before or after the view exists. It stores the list and
 * calls bind, which does nothing until onViewCreated has found the list view and binds again.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.model.F10HoldDetailBean;
import com.sollenex.android.stock.view.CommonInfoListView;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The institutions of one kind holding a stock: each one's name and holding ratio. Data set
 * before the view exists is shown once it is created.
 */
public class F10HoldListFragment extends BaseFragment {

    /**
     * Starts empty so that bind works before any setData, and setData never leaves it null.
     */
    private List<F10HoldDetailBean.TypeBean> items = new ArrayList<>();
    private CommonInfoListView listView;

    public static F10HoldListFragment newInstance() {
        return new F10HoldListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_f10_hold_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (CommonInfoListView) view.findViewById(R.id.hold_list);
        bind();
    }

    public void setData(List<F10HoldDetailBean.TypeBean> items) {
        // A null list becomes an empty one, so bind shows no rows instead of failing.
        this.items = items == null ? new ArrayList<F10HoldDetailBean.TypeBean>() : items;
        bind();
    }

    private void bind() {
        if (listView == null) {
            return;
        }
        CharSequence[][] rows = new CharSequence[items.size()][];
        for (int i = 0; i < items.size(); i++) {
            F10HoldDetailBean.TypeBean item = items.get(i);
            // A missing name or ratio shows "--". A ratio goes through formatDecimal with 2
            // decimals and gets a trailing percent sign.
            rows[i] = new CharSequence[]{
                    item.org_name == null ? "--" : item.org_name,
                    item.org_ratio == null ? "--" : NumberFormatUtil.formatDecimal(item.org_ratio, 2) + "%"};
        }
        listView.setData(rows);
    }
}
