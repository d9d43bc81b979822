/*
 * Shows how one stock compares with its industry as tabbed pages, one page per comparison column.
 * onViewCreated reads the stock, industry code and compare type from the arguments, builds the
 * pager and asks the presenter for data by one of two calls. The presenter answers through
 * showIndustryStocks or showIndustryStocksBean. For each page, these copy the stock list, sort and
 * rank it by that page's column, add a header and hand the list to the page's ListView adapter.
 * Page switches are reported to EventTracker.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.PresenterFragment;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.stock.contract.IndustryCompareContract;
import com.sollenex.android.stock.adapter.IndustryComparisonPageAdapter;
import com.sollenex.android.stock.adapter.IndustryCompareAdapter;
import com.sollenex.android.stock.adapter.IndustryCompareUtils;
import com.sollenex.android.stock.FinancialIndicator;
import com.sollenex.android.stock.model.F10IndustryCompareBean;
import com.sollenex.android.stock.presenter.F10IndustryComparePresenter;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * description 行业对比页面
 */
public class IndustryComparisonFragment extends PresenterFragment implements IndustryCompareContract.IndustryCompareCallback {
  private SwitchSwipeEnableViewPager viewPager;
  private TabPageIndicator tabIndicator;

  private StockQuote stockQuote = null;
  private String industryCode = null;
  private IndustryComparisonPageAdapter pageAdapter;
  private String compareType = "";

  @Override
  public Presenter createPresenter() {
    return buildPresenter();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_stock_industry_comparison, container, false);
  }

  @Override public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The stock quote is required: without the arguments or the "extra_stock" parcelable, the host
    // activity is finished and no view setup or loading happens.
    if (getArguments() == null || getArguments().getParcelable("extra_stock") == null) {
      getActivity().finish();
      return;
    }
    stockQuote = getArguments().getParcelable("extra_stock");
    industryCode = getArguments().getString("extra_industry_code");
    compareType = getArguments().getString("extra_type");
    setActivityTitle(stockQuote.name + "—行业对比");

    tabIndicator = findViewByIdSafe(R.id.indicator);
    viewPager = findViewByIdSafe(R.id.pager);
    pageAdapter = new IndustryComparisonPageAdapter(getActivity(), compareType);
    viewPager.setAdapter(pageAdapter);
    tabIndicator.setViewPager(viewPager);
    // The offscreen limit equals the page count, so every page stays attached. The result
    // callbacks reach each page through viewPager.getChildAt(i) for every index below getCount.
    viewPager.setOffscreenPageLimit(pageAdapter.getCount());

    // Only the exact type "type_new_industry_compare" takes the quote-based path, which ends in
    // showIndustryStocksBean. Null, empty or any other type loads financials by symbol and
    // industry code. The presenter is cast to the view interface that buildPresenter returns.
    if (compareType == null || TextUtils.isEmpty(compareType) || !TextUtils.equals(compareType, "type_new_industry_compare")) {
      ((IndustryCompareContract.IndustryCompareView) presenter).loadIndustryFinancials(stockQuote.symbol, industryCode);
    } else {
      ((IndustryCompareContract.IndustryCompareView) presenter).loadIndustryCompare(stockQuote);
    }

    // The progress dialog is shown once the request is issued and is dismissed at the start of
    // either result callback.
    showRequestingDialog();

    viewPager.addOnPageChangeListener(pageChangeListener);
  }

  @Override public void onDestroyView() {
    if (viewPager != null) {
      // Detached here because the listener is added in onViewCreated and would otherwise outlive
      // the view.
      viewPager.removeOnPageChangeListener(pageChangeListener);
    }
    super.onDestroyView();
  }

  /**
   * Each page selection sends two tracking events, each tagged with the selected tab's title from
   * the page adapter.
   */
  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageSelected(int position) {
      TrackEvent trackEvent = new TrackEvent(1604, 1);
      trackEvent.put("tab_name", pageAdapter.getPageTitle(position).toString());
      EventTracker.track(trackEvent);
      TrackEvent trackEvent2 = new TrackEvent(1600, 114);
      trackEvent2.put("tab_name", pageAdapter.getPageTitle(position).toString());
      EventTracker.track(trackEvent2);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }
  };


  /**
   * The presenter gets this fragment as its callback, which is how the show methods below are
   * reached.
   */
  public IndustryCompareContract.IndustryCompareView buildPresenter() {
    return new F10IndustryComparePresenter(this);
  }

  @Override public void showIndustryStocks(List<FinancialIndicator> stocks, FinancialIndicator stockIndicators, String sortIndicator) {
    // The dialog is dismissed before the null check, so a null result still closes it and simply
    // leaves the pages empty.
    dismissDialog();

    if (stocks == null || stockIndicators == null) {
      return;
    }

    for (int i = 0; i < pageAdapter.getCount(); i++) {
      View fragmentView = viewPager.getChildAt(i);
      ListView listView = fragmentView.findViewById(R.id.list_view);

      // Each page gets its own copies, so sorting and ranking by one column cannot reorder or
      // re-rank the items shown on another page. If a copy fails, that item is dropped from this
      // page's list and the error is reported.
      List<FinancialIndicator> stockList = new ArrayList<>();

      for (FinancialIndicator stock : stocks) {
        try {
          stockList.add(stock.copy());
        } catch (CloneNotSupportedException e) {
          ToastUtils.handleError(e);
        }
      }

      // Page i shows column COLUMNS[i], which ties the page order in the pager to the order of
      // that array.
      String columnName = IndustryComparisonPageAdapter.COLUMNS[i];
      IndustryCompareUtils.sortByColumn(stockList, columnName);
      IndustryCompareUtils.rankByColumn(stockList, columnName);
      IndustryCompareUtils.findStockRank(stockList, stockQuote.name);
      // The sortIndicator string goes into the header's industry info text, together with the list
      // size.
      addListHeader(listView, stockIndicators, stockList, columnName, sortIndicator);
      // The list's adapter is a HeaderViewListAdapter around the IndustryCompareAdapter, so the
      // wrapped adapter is taken out to receive the data.
      IndustryCompareAdapter adapter = ((IndustryCompareAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter());
      adapter.setData(stockList);
    }
  }


  @Override
  public void showIndustryStocksBean(List<FinancialIndicator> stocks, FinancialIndicator stockIndicators, F10IndustryCompareBean industryBean) {
    dismissDialog();

    if (stocks == null || stockIndicators == null) {
      return;
    }

    for (int i = 0; i < pageAdapter.getCount(); i++) {
      View fragmentView = viewPager.getChildAt(i);
      ListView listView = fragmentView.findViewById(R.id.list_view);

      List<FinancialIndicator> stockList = new ArrayList<>();

      for (FinancialIndicator stock : stocks) {
        try {
          stockList.add(stock.copy());
        } catch (CloneNotSupportedException e) {
          ToastUtils.handleError(e);
        }
      }

      String columnName = IndustryComparisonPageAdapter.COLUMNS[i];
      IndustryCompareUtils.sortByColumn(stockList, columnName);
      IndustryCompareUtils.rankByColumn(stockList, columnName);
      // The zero-based position of this stock in the ranked list is kept here for the header's
      // rank text.
      int pos = IndustryCompareUtils.findStockRank(stockList, stockQuote.name);
      addNewListHeader(listView, stockIndicators, stockList, columnName, pos, industryBean);
      IndustryCompareAdapter adapter = ((IndustryCompareAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter());
      adapter.setData(stockList);
    }

  }


  /**
   * The column view is inserted at child index 0, so it sits above the inflated industry info
   * line. myStockInfo is the list entry that findStockByColumn picks for this column.
   */
  private void addListHeader(ListView listView, FinancialIndicator stockIndicators, List<FinancialIndicator> stockList, String columnName, String industryName) {
    FinancialIndicator myStockInfo = IndustryCompareUtils.findStockByColumn(stockList, columnName);
    LinearLayout header = ((LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.stock_industry_comparison_list_header, null, false));
    TextView industryInfo = header.findViewById(R.id.industry_info);
    industryInfo.setText(getString(R.string.industry_info, industryName, String.valueOf(stockList.size())));
    header.addView(IndustryCompareUtils.createColumnView(getContext(), stockIndicators, myStockInfo, columnName), 0);
    listView.addHeaderView(header);
  }

  /**
   * Builds the newer header: industry name, rank and report or quote time, with the column view
   * inserted at child index 2 of the inflated layout.
   */
  private void addNewListHeader(ListView listView, FinancialIndicator stockIndicators, List<FinancialIndicator> stockList, String columnName, int stockRank, F10IndustryCompareBean industryBean) {
    FinancialIndicator myStockInfo = IndustryCompareUtils.findStockByColumn(stockList, columnName);
    LinearLayout header = ((LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.stock_industry_comparison_list_new_header, null, false));

    TextView tvIndustryName = header.findViewById(R.id.industry);
    TextView tvRank = header.findViewById(R.id.rank);
    TextView tvMarchTime = header.findViewById(R.id.report_time);

    tvIndustryName.setText(industryBean.getIndName() == null ? "" : industryBean.getIndName());
    tvIndustryName.setOnClickListener(new SafeClickListener() {
      @Override protected void onSafeClick(View v) {
        // The industry stock page opens only while the fragment has a context and the bean has
        // class, code and name. Otherwise the tap does nothing.
        if (getContext() != null && industryBean != null && industryBean.getIndClass() != null && industryBean.getIndCode() != null && industryBean.getIndName() != null) {
          getContext().startActivity(IntentHelper.buildStockIntentByCode(getContext(), industryBean.getIndCode()));
        }
      }
    });
    // The rank is shown one-based. For example, position 0 in a 25-item list reads "1/25".
    tvRank.setText((stockRank + 1) + "/" + stockList.size());

    // Quote-time columns show the bean's quote time, read as epoch milliseconds and formatted
    // "MM-dd HH:mm". Other columns show the report name. A missing value gives empty text.
    if (IndustryCompareUtils.isQuoteTimeColumn(columnName)) {
      tvMarchTime.setText(industryBean != null && industryBean.getQuoteTime() != null ? DateUtils.format(new Date(industryBean.getQuoteTime()), "MM-dd HH:mm") : "");
    } else {
      tvMarchTime.setText(industryBean != null && industryBean.getReportName() != null ? industryBean.getReportName() : "");
    }

    header.addView(IndustryCompareUtils.createNewColumnView(getContext(), stockIndicators, myStockInfo, columnName), 2);
    listView.addHeaderView(header);
  }

}
