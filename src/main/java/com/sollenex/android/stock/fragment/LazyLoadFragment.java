/*
 * Base page that inflates its layout once and keeps that view across view recreation. It turns
 * show and hide signals from its owner into first-time and repeat callbacks. dispatchShow and
 * dispatchHide wait until onActivityCreated sets created, retrying every 100 ms on handler until
 * then. Only the first show calls loadData. onDestroyView drops pending retries, and
 * findViewByIdSafe searches the kept view once one exists.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.temp.BaseFragment;

public abstract class LazyLoadFragment extends BaseFragment {
    protected View view;
    private boolean initialShowPending = true;
    private boolean initialHidePending = true;

    protected Handler handler = new Handler();
    protected boolean visible = false;
    protected boolean created = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept, so beforeInflate and inflation run only once per instance.
        if (view == null) {
            beforeInflate();
            view = inflater.inflate(getLayoutResId(), container,  false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        created = true;
    }

    public void dispatchShow() {
        if (created) {
            if (initialShowPending) {
                initialShowPending = false;
                // loadData runs before onFirstShown, and only on the first show.
                loadData();
                onFirstShown();
            } else {
                onReShown();
            }
            onShown();
            visible = true;
        } else {
            // The retry calls dispatchShow again after 100 ms. If onDestroyView comes first, the
            // retry is dropped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchShow();
                }
            }, 100);
        }
    }

    public void dispatchHide() {
        if (created) {
            if (initialHidePending) {
                initialHidePending = false;
                onFirstHidden();
            } else {
                onReHidden();
            }
            onHidden();
            visible = false;
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchHide();
                }
            }, 100);
        }
    }

    public void onHidden() {

    }

    public void onFirstHidden() {
    }

    public void onReHidden() {
    }

    public void onShown() {

    }

    public void onFirstShown() {
    }

    public void onReShown() {
    }

    public void beforeInflate() {
    }

    public abstract int getLayoutResId();

    public abstract void prepareData();

    // 重写加载数据函数。
    public abstract void loadData();

    @Override
    protected View findViewByIdSafe(int id) {
        // Before inflation this falls back to the base lookup; afterwards it searches the kept
        // view.
        if (view == null) {
            return super.findViewByIdSafe(id);
        } else {
            return view.findViewById(id);
        }
    }

    /** The view with the id in this page's view, as findViewByIdSafe finds it. */
    protected View findViewById(int id) {
        return findViewByIdSafe(id);
    }

    @Override
    public void onDestroyView() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        super.onDestroyView();
    }
}
