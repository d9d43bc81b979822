/*
 * Hosts a three-tab pager for moving money between a trade account and its bank: a transfer-in
 * form, a transfer-out form and a transfer record list. The account comes from the "extra_tid"
 * argument; if it is missing, a toast is shown, the activity closes a second later and no pager is
 * built. Otherwise bank info is fetched once the view exists, and setupPager builds the adapter on
 * both the success and the error path, so the tabs appear even when the request fails. The
 * fragments array is shared by the adapter, showRecordTab and removeFragments.
 */
package com.sollenex.android.trade.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.JsonArray;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.DebugLog;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.utils.RxUtil;
import com.sollenex.android.commonui.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeHelper;
import com.sollenex.android.trade.TradeHelper2;
import com.sollenex.android.trade.model.BankInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import rx.functions.Action0;

public class BankTransferContainerFragment extends BaseFragment {
    /**
     * Pages indexed by tab position; filled by the restore path in onCreate or by the adapter's
     * first getItem, and set back to null by removeFragments.
     */
    private Fragment[] fragments = null;
    private String[] tabTitles = null;

    private SwitchSwipeEnableViewPager pager = null;
    private TabPageIndicator indicator = null;

    private TradeAccount account = null;

    private BankInfo bankInfo = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a restore the child FragmentManager already holds the old pages; keeping them here
        // lets setupPager remove them, so fresh pages get the newly loaded bank info.
        if (savedInstanceState != null && getChildFragmentManager().getFragments() != null) {
            fragments = getChildFragmentManager().getFragments().toArray(new Fragment[0]);
        }

        setTitleRes(R.string.bank_transfer);
        account = TradeHelper2.getTradeAccount(getArguments().getString("extra_tid"));
        tabTitles = getResources().getStringArray(R.array.bank_transfer_tab_titles);
        // Without an account nothing below can work, so onViewCreated returns early; the
        // one-second delay gives the toast time to show, and the null check covers a detach in
        // that second.
        if (account == null) {
            ToastUtils.showToast(R.string.trade_account_not_find);

            RxUtil.MAIN_THREAD.postDelayed(new Action0() {
                @Override
                public void call() {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }, 1, TimeUnit.SECONDS);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.widget_view_pager, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (account == null) {
            return;
        }

        indicator = (TabPageIndicator) findViewByIdSafe(R.id.indicator);
        pager = (SwitchSwipeEnableViewPager) findViewByIdSafe(R.id.pager);

        // An offscreen limit equal to the tab count keeps every page alive, so typed amounts and
        // passwords survive tab switches; with swiping off, pages change only through the
        // indicator or setCurrentItem.
        pager.setOffscreenPageLimit(tabTitles.length);
        pager.setSwipeEnable(false);

        pager.addOnPageChangeListener(pageChangeListener);

        loadBankInfo();
    }

    private void loadBankInfo() {
        ApiManager.getHttpClient().getBankInfo(account.getTid(), account.getAid(), new ClientCallback<JsonArray>(this) {
            @Override
            public void onResponse(JsonArray json) {
                bankInfo = GsonProvider.get().fromJson(json.get(0).getAsJsonObject(), BankInfo.class);
                setupPager();
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // Only API errors whose code TradeHelper handles and which carry data go to the
                // dedicated handler; everything else becomes an error toast.
                if (exception instanceof SNBFApiError
                        && TradeHelper.isHandledError(((SNBFApiError) exception).getErrorCode())
                        && ((SNBFApiError) exception).getData() != null) {
                    handleApiError((SNBFApiError) exception);
                } else {
                    ToastUtils.showError(exception);
                }

                // The pager is built even on failure with bankInfo still null;
                // BankTransferFragment then falls back to an empty BankInfo.
                setupPager();
            }
        });
    }

    private void setupPager() {
        try {
            // FragmentPagerAdapter reuses child fragments it finds by tag instead of calling
            // getItem, so old pages must go first or a rebuilt pager would keep pages made with
            // stale bank info.
            if (fragments != null && fragments.length > 0) {
                removeFragments();
            }

            ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
            pager.setAdapter(adapter);
            indicator.setViewPager(pager);

            // The starting tab comes from "arg_default_show_tab", default 0; any exception in
            // setup is logged and dropped.
            pager.setCurrentItem(getArguments().getInt("arg_default_show_tab", 0));
        } catch (Exception e) {
            DebugLog.INSTANCE.log(e);
        }
    }

    private void createFragments() {
        // Only indices 0 to 2 are filled, so the title array needs at least three entries; action
        // 1 builds the inbound form and action 2 the outbound form.
        fragments = new Fragment[tabTitles.length];

        fragments[0] = BankTransferFragment.newInstance(1, account, bankInfo);
        fragments[1] = BankTransferFragment.newInstance(2, account, bankInfo);
        fragments[2] = TransferRecordFragment.newInstance(account, bankInfo);
    }

    /**
     * Called by BankTransferFragment after a successful submit; it switches to the record tab and
     * refreshes the list two seconds later, and does nothing before the pager exists.
     */
    public void showRecordTab() {
        if (pager != null) {
            pager.setCurrentItem(2);
            RxUtil.MAIN_THREAD.postDelayed(new Action0() {
                @Override
                public void call() {
                    if (fragments[2] != null && fragments[2] instanceof TransferRecordFragment) {
                        ((TransferRecordFragment) fragments[2]).refresh();
                    }
                }
            }, 2, TimeUnit.SECONDS);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Closes a soft keyboard left open by a form field when another tab is selected.
            hideKeyboard();
        }
    };

    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int arg0) {
            return getItemInstance(arg0);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);

            // Stores whichever instance the manager returned, new or reused, so the array points
            // at the pages actually shown.
            fragments[position] = f;

            return f;
        }

        @Override
        public CharSequence getPageTitle(int arg0) {
            return tabTitles[arg0 % tabTitles.length];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        /**
         * getItem only runs for positions the manager has no fragment for; the first such call
         * creates all three pages at once.
         */
        private Fragment getItemInstance(int i) {
            if (BankTransferContainerFragment.this.fragments == null || BankTransferContainerFragment.this.fragments.length <= 0) {
                createFragments();
            }

            return fragments[i];
        }
    }

    private void hideKeyboard() {
        if (getActivity() == null || getActivity().getCurrentFocus() == null) {
            return;
        }

        if (getActivity().getCurrentFocus().getWindowToken() != null) {
            ((InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity()
                    .getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Retry repeats the bank-info request, which rebuilds the pager again; cancel keeps the pager
     * already built on the error path.
     */
    private void handleApiError(SNBFApiError exception) {
        TradeHelper.createErrorHandler(exception.getErrorCode(), account, (AppBaseActivity) getActivity(), new TradeHelper.TradeActionCallback() {
            @Override
            public void onRetry() {
                loadBankInfo();
            }

            @Override
            public void onCancel() {

            }
        }).handle(exception);
    }

    private void removeFragments() {
        if (getChildFragmentManager() == null || getChildFragmentManager().getFragments() == null) {
            return;
        }

        // One transaction committed synchronously, even after state is saved, empties the manager
        // before the new adapter instantiates items; nulling the array makes getItemInstance
        // create new pages.
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (fragments[i] != null) {
                trans.remove(fragments[i]);
                fragments[i] = null;
            }
        }

        fragments = null;

        trans.commitNowAllowingStateLoss();
    }
}
