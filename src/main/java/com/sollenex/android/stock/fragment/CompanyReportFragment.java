/*
 * Shows a paged, sortable table of company report rows fetched from the HTTP client, filtered by
 * an exchange and a reporting period chosen from dropdown popups. onCreate builds the option lists
 * and an adapter over the shared reports list, and onViewCreated wires the views and sends the
 * first request. Every filter or sort change goes through reload, which resets page to 1 so the
 * response replaces the rows, while load-more increments page so the response is appended. Period
 * options arrive in each response's stats, so the period menu stays empty until a request
 * succeeds.
 */
package com.sollenex.android.stock.fragment;

import android.content.Intent;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.ReportTableAdapter2;
import com.sollenex.android.stock.model.CompanyReportBean;
import com.sollenex.android.stock.model.CompanyReportDetailBean;
import com.sollenex.android.stock.view.TextListPopup;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTable;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.Stock;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CompanyReportFragment extends BaseFragment {

	private TextView exchangeText;
	private TextView dateText;

	private RefreshableScrollTable scrollTable;
	private ReportTableAdapter2 tableAdapter;

	/**
	 * The adapter is built with this same instance, so rows are cleared and appended in place and
	 * the field is never reassigned.
	 */
	private List<CompanyReportDetailBean> reports;

	private String reportType;

	/**
	 * Set by a runnable posted in initViews after layout; it is still 0 if a menu opens before
	 * that runnable runs.
	 */
	private int popupHeight;

	// dropdown options
	private List<Map.Entry<String, String>> exchangeOptions;
	/**
	 * Unlike exchangeOptions (code to label), the key here is the display name and the value is
	 * the period filter sent to the server.
	 */
	private List<Map.Entry<String, String>> dateOptions;
	/**
	 * Maps a 1-based table column index to the server sort field, e.g. column 3 sorts by
	 * "revenue_yoy".
	 */
	private List<Map.Entry<Integer, String>> sortOptions;

	// default sort
	private final String defaultSortField = "report_date";
	private final String defaultSortOrder = "desc";

	// selected
	private String sortField = defaultSortField;
	private String sortOrder = defaultSortOrder;

	/**
	 * Page numbers are 1-based; a page is 60 rows.
	 */
	private int page = 1;
	private final int pageSize = 60;
	private String exchange = "sh_sz";
	/**
	 * Empty means no period filter, and it also selects the default filter-label style.
	 */
	private String periodFilter = "";

	private SmartRefreshLayout refreshLayout;

	/**
	 * The report type is read back in initData under the same key; the row-click tracking
	 * recognises "express" and "announce".
	 */
	public static CompanyReportFragment newInstance(String reportType) {
		CompanyReportFragment fragment = new CompanyReportFragment();
		Bundle args = new Bundle();
		args.putString("REPORT_PARAM_KEY", reportType);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initData();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_company_report_formal, container, false);
	}

	@Override
	public void onViewCreated(@NotNull View containerView, Bundle savedInstanceState) {
		super.onViewCreated(containerView, savedInstanceState);

		initViews();
		requestReports();
	}

	private void initData()
	{
		// Requires creation through newInstance, since getArguments() is otherwise null here.
		reportType = getArguments().getString("REPORT_PARAM_KEY");

		dateOptions = new ArrayList<>();

		exchangeOptions = new ArrayList<>();
		exchangeOptions.add(new AbstractMap.SimpleEntry<>("sh_sz", "全部"));
		exchangeOptions.add(new AbstractMap.SimpleEntry<>("sha", "沪市A股"));
		exchangeOptions.add(new AbstractMap.SimpleEntry<>("sza", "深市A股"));
		exchangeOptions.add(new AbstractMap.SimpleEntry<>("zxb", "中小板"));
		exchangeOptions.add(new AbstractMap.SimpleEntry<>("cyb", "创业板"));

		sortOptions = new ArrayList<>();
		sortOptions.add(new AbstractMap.SimpleEntry<>(1, "report_date"));
		sortOptions.add(new AbstractMap.SimpleEntry<>(2, "revenue"));
		sortOptions.add(new AbstractMap.SimpleEntry<>(3, "revenue_yoy"));
		sortOptions.add(new AbstractMap.SimpleEntry<>(4, "net_profit_atsopc"));
		sortOptions.add(new AbstractMap.SimpleEntry<>(5, "net_profit_yoy"));
		sortOptions.add(new AbstractMap.SimpleEntry<>(6, "basic_eps"));
		sortOptions.add(new AbstractMap.SimpleEntry<>(7, "net_profit_per_share"));
		sortOptions.add(new AbstractMap.SimpleEntry<>(8, "wgt_avg_roe"));

		reports = new ArrayList<>();
		// With the default sort field "report_date", getSortColumnIndex() gives column 1 here.
		tableAdapter = new ReportTableAdapter2(reports, getSortColumnIndex(), sortOrder);
	}

	private void initViews()
	{
		exchangeText = findViewByIdSafe(R.id.filter_exchange_text);
		dateText = findViewByIdSafe(R.id.filter_date_text);

		scrollTable = findViewByIdSafe(R.id.scroll_table);
		scrollTable.setTableAdapter(tableAdapter);
		initDivider();
		scrollTable.setHeaderClickListener(headerClickListener);
		scrollTable.setRowClickListener(rowClickListener);
		refreshLayout = scrollTable.getSmartRefreshLayout();

		// Pull-to-refresh is turned off; only loading more at the bottom drives requests after the
		// first.
		refreshLayout.setEnableRefresh(false);

		refreshLayout.setOnRefreshLoadMoreListener(loadMoreListener);

		exchangeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showExchangeMenu();
			}
		});

		dateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDateMenu();
			}
		});

		// the popup fills the screen below the filter bar
		final int[] location = new int[2];
		// Posted so that position and height are measured after layout, e.g. screen 1920, label
		// top 300, height 120 gives 1920-300-120-1 = 1499; the extra 1 matches the 1-pixel offset
		// used in showAsDropDown.
		exchangeText.post(new Runnable() {
			@Override
			public void run() {
				exchangeText.getLocationOnScreen(location);

				popupHeight = DisplayUtils.getScreenHeight(getContext()) - location[1]
						- exchangeText.getHeight() - 1;
			}
		});
	}

	private void showExchangeMenu() {
		List<String> exchangeValues = new ArrayList<>();

		// Falls back to the first entry if the current exchange code is not found.
		int selectedIndex = 0;
		for (int i = 0; i < exchangeOptions.size(); i++) {
			exchangeValues.add(exchangeOptions.get(i).getValue());
			if (exchangeOptions.get(i).getKey().equals(exchange)) {
				selectedIndex = i;
			}
		}

		final TextListPopup popup = new TextListPopup(getContext(), exchangeValues, selectedIndex, popupHeight);
		popup.setItemSelectListener(new TextListPopup.ItemSelectListener() {
			@Override
			public void onItemSelected(int index, String text) {
				onExchangeSelected(index);
				popup.dismiss();
			}
		});
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// On close the label returns to the plain style only when "sh_sz" (all markets) is
				// selected, otherwise it stays highlighted.
				updateFilterStyle(exchangeText, exchange.equals("sh_sz"), true);
			}
		});

		popup.showAsDropDown(exchangeText, 0, 1, Gravity.BOTTOM);
		// While the popup is open the label is always highlighted with an up arrow.
		updateFilterStyle(exchangeText, exchange.equals("sh_sz"), false);
	}

	private void showDateMenu() {
		List<String> dateValues = new ArrayList<>();

		int selectedIndex = 0;
		// Labels come from the keys and the match is made on the value, the reverse of the
		// exchange menu.
		for (int i = 0; i < dateOptions.size(); i++) {
			dateValues.add(dateOptions.get(i).getKey());
			if (dateOptions.get(i).getValue().equals(periodFilter)) {
				selectedIndex = i;
			}
		}

		final TextListPopup popup = new TextListPopup(getContext(), dateValues, selectedIndex, popupHeight);
		popup.setItemSelectListener(new TextListPopup.ItemSelectListener() {
			@Override
			public void onItemSelected(int index, String text) {
				onDateSelected(index);
				popup.dismiss();
			}
		});
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				updateFilterStyle(dateText, TextUtils.isEmpty(periodFilter), true);
			}
		});

		popup.showAsDropDown(dateText, 0, 1, Gravity.BOTTOM);
		updateFilterStyle(dateText, TextUtils.isEmpty(periodFilter), false);
	}

	private void onExchangeSelected(int index) {
		exchange = exchangeOptions.get(index).getKey();

		// Entry 0 is the all-markets option, so the label reverts to the generic caption instead
		// of showing that entry's name.
		if (index == 0) {
			exchangeText.setText("市场");
		} else {
			exchangeText.setText(exchangeOptions.get(index).getValue());
		}

		reload();
	}

	private void onDateSelected(int index) {
		periodFilter = dateOptions.get(index).getValue();

		dateText.setText(dateOptions.get(index).getKey());

		reload();
	}

	/**
	 * Three states: open (highlight, up arrow), closed with the default choice (normal color, down
	 * arrow), closed with a filter (highlight, down arrow).
	 */
	private void updateFilterStyle(TextView view, boolean textDefault, boolean closeStatus) {
		if (closeStatus) {
			if (textDefault) {
				view.setTextColor(DisplayUtils.getAttrColor(R.attr.attr_text_level1_color, getActivity()));
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_new, 0);
			} else {
				view.setTextColor(getResources().getColor(R.color.blu_level3));
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_highlight_new, 0);
			}
		} else {
			view.setTextColor(getResources().getColor(R.color.blu_level3));
			view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_highlight_new, 0);
		}
	}

	private void initDivider()
	{
		ShapeDrawable rectShapeDrawable = new ShapeDrawable(new RectShape());
		rectShapeDrawable.setIntrinsicHeight(1);
		int color = DisplayUtils.getAttrColor(R.attr.attr_toolbar_line_color, getContext());
		rectShapeDrawable.getPaint().setColor(color);

		// The 48-pixel left inset indents each 1-pixel divider line from the row's start.
		InsetDrawable insetDrawable = new InsetDrawable(rectShapeDrawable, 48, 0, 0, 0);
		DividerItemDecoration dividerDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
		dividerDecoration.setDrawable(insetDrawable);

		scrollTable.addItemDecoration(dividerDecoration);
	}

	private void updateEmptyState() {
		scrollTable.setEmptyVisible(reports.isEmpty());
	}

	/**
	 * Page 1 requests come from reload or the first load, later pages from load-more, so the
	 * matching spinner is stopped.
	 */
	private void finishRefresh() {
		if (isFirstPage()) {
			refreshLayout.finishRefresh();
		} else {
			refreshLayout.finishLoadMore();
		}
	}

	private boolean isFirstPage() {
		return page == 1;
	}


	/**
	 * Computes the next sort order and stores it in sortOrder: the same column flips desc to asc
	 * and asc to desc, anything else gives desc. E.g. column 1 desc clicked again gives asc;
	 * column 3 clicked gives desc.
	 */
	public String sendPageEvent(int index) {

		String type = "--";

		if (getSortColumnIndex() == index) {
			if ("desc".equals(sortOrder)) {
				type = "asc";
			} else if ("asc".equals(sortOrder)) {
				type = "desc";
			} else {
				type = "desc";
			}
		} else {
			type = "desc";
		}
		sortOrder = type;
		return type;
	}

	/**
	 * Falls back to column 1 when sortField matches no option.
	 */
	private int getSortColumnIndex() {
		for (Map.Entry<Integer, String> option : sortOptions) {
			if (option.getValue().equals(sortField)) {
				return option.getKey();
			}
		}
		return 1;
	}

	/**
	 * Leaves sortField unchanged when the index is outside 1 to 8.
	 */
	private void setSortField(int index) {
		for (Map.Entry<Integer, String> option : sortOptions) {
			if (option.getKey() == index) {
				sortField = option.getValue();
				break;
			}
		}
	}

	/**
	 * Setting page to 1 makes appendReports clear the old rows when the response arrives.
	 */
	private void reload() {
		scrollTable.scrollToPosition(0);
		page = 1;
		requestReports();
	}

	private void requestReports() {
		ApiManager.getHttpClient().getCompanyReport(reportType, exchange, periodFilter, 0, sortField, sortOrder, page, pageSize, new HttpCallback<CompanyReportBean>() {
			@Override
			public void onSuccess(CompanyReportBean reportBean) {
				handleReport(reportBean);
				updateEmptyState();
				finishRefresh();
			}

			@Override
			public void onFailure(SNBFClientException exception) {
				ToastUtils.showError(exception);
				updateEmptyState();
				finishRefresh();
				// Rolls back the increment done in onLoadMore so the next load-more asks for the
				// same page again; page 1 is never decremented.
				if (!isFirstPage()) {
					page--;
				}
			}
		});
	}

	/**
	 * A null bean changes nothing, but the callback still updates the empty state and stops the
	 * spinner.
	 */
	private void handleReport(CompanyReportBean report) {
		if (report == null)
			return;

		appendReports(report.getList());
		updateDateOptions(report.getStats());
	}

	private void appendReports(List<CompanyReportDetailBean> list) {
		if (list == null)
			return;

		// A first page resets the end-of-data flag and drops earlier rows before the new ones are
		// added.
		if (isFirstPage()) {
			refreshLayout.setNoMoreData(false);
			refreshLayout.setEnableLoadMore(true);
			reports.clear();
		}

		// An empty page marks the end and disables further load-more; on page 1 this leaves the
		// table empty.
		if (list.isEmpty()) {
			refreshLayout.setNoMoreData(true);
			refreshLayout.setEnableLoadMore(false);
		} else {
			reports.addAll(list);
		}
		scrollTable.notifyDataChanged();
	}

	private void updateDateOptions(List<Map<String, String>> dates) {
		// Null or empty stats keep the existing period options.
		if (dates == null || dates.isEmpty())
			return;

		dateOptions.clear();
		for (Map<String, String> date :
				dates) {
			dateOptions.add(new AbstractMap.SimpleEntry<>(date.get("name"), date.get("value")));
		}

		// onDateSelected(0) calls reload, so this branch sends a second request filtered by the
		// first period option.
		if ("年报".equals(dateText.getText()) && !dateOptions.isEmpty()) {
			onDateSelected(0);
			updateFilterStyle(dateText, false, true);
		}
	}

	@SuppressWarnings("FieldCanBeLocal")
	private com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener loadMoreListener = new com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener() {
		@Override
		public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
			// The page is advanced before the request and is rolled back on failure.
			page++;
			requestReports();
		}

		@Override
		public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
			reload();
		}
	};

	ScrollableTable.HeaderClickListener headerClickListener = new ScrollableTable.HeaderClickListener() {
		@Override
		public void onClick(int index, View view) {
			// Clicks on the column already sorted are ignored, so the order is never toggled from
			// here.
			if (index != tableAdapter.getSortColumn()) {
				// Must run before setSortField, because it compares the clicked index with the
				// column of the old sortField.
				sendPageEvent(index);
				setSortField(index);
				reload();
				// The adapter is updated after the request is sent, using the new column and
				// order.
				tableAdapter.setSort(getSortColumnIndex(), sortOrder);
				scrollTable.refreshHeader();
			}
		}
	};

	ScrollableTable.RowClickListener rowClickListener = new ScrollableTable.RowClickListener() {
		@Override
		public void onClick(int index) {
			// All loaded rows are passed so the stock screen can move between them, starting at
			// the tapped position.
			List<Stock> stocks = new ArrayList<>();
			for (CompanyReportDetailBean report : reports) {
				stocks.add(new Stock(report.getSymbol()));
			}

			Intent intent = IntentHelper.buildStockListIntentWithFlag(getContext(),
					stocks, index, true);
			startActivity(intent);

			// 埋点
			TrackEvent event = new TrackEvent(2806, 2);
            if("express".equals(reportType)){
                event.addProperty("tab" , "业绩快报");
            }else if("announce".equals(reportType)){
                event.addProperty("tab", "业绩报告");
            }
			// Guards the index against the current size before reading the tapped row's symbol.
			if (reports != null && reports.size() > index) {
				CompanyReportDetailBean report = reports.get(index);
				event.addProperty("symbol", report.getSymbol());
			}

			EventTracker.track(event);
		}
	};
}
