/*
 * Shows limit-up and limit-down statistics for the selected period as a four-line chart, a summary
 * row, and two press panels that follow the chart's left and right press lines. initViews wires
 * the views, fills placeholders and starts loadData. The response is kept in limitUpAndDown; its
 * last item fills the summary, and each item becomes one point in every series. Chart presses come
 * back through onPressInfoChanged, which looks items up in the stored response by index, so the
 * series and the stored item list must stay index-aligned. Missing counts are shown as "--"
 * throughout.
 */
package com.sollenex.android.stock.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.ChangeStatisticsActivity;
import com.sollenex.android.stock.model.LimitUpAndDown;
import com.sollenex.android.stock.view.LimitUpAndDownTitleView;
import com.sollenex.android.stock.view.LineChartView;
import com.sollenex.android.stock.view.PressLineChartView;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LimitUpAndDownFragment extends LimitUpDownBaseFragment
{
	/**
	 * Press panel inflated by initLeftPressView and handed to the chart; its text views are
	 * refilled by bindLeftItem whenever the left press line moves.
	 */
	private View leftPressView;
	private TextView leftTime;
	private TextView leftFadeLimitUpCount;
	private TextView leftLimitDownCount;
	private TextView leftOnceLimitUpCount;
	private TextView leftLimitUpCount;

	/**
	 * Right-side counterpart of the left panel, refilled by bindRightItem.
	 */
	private View rightPressView;
	private TextView rightTime;
	private TextView rightFadeLimitUpCount;
	private TextView rightLimitDownCount;
	private TextView rightOnceLimitUpCount;
	private TextView rightLimitUpCount;

	/**
	 * Summary texts, showing the last item of the latest non-null response, or "--" before any
	 * data arrives.
	 */
	private TextView fadeLimitUpCountView;
	private TextView limitUpCountView;
	private TextView limitDownCountView;
	private TextView onceLimitUpCountView;

	/**
	 * Last response from loadData, kept so onPressInfoChanged can look items up by chart index; it
	 * is set to null when the callback receives no body.
	 */
	private LimitUpAndDown limitUpAndDown;

	/**
	 * Stores the quote under the same key that onCreate reads back, so the arguments travel with
	 * the fragment.
	 */
	public static LimitUpAndDownFragment newInstance(StockQuote stock)
	{
		LimitUpAndDownFragment fragment = new LimitUpAndDownFragment();
		Bundle args = new Bundle();
		args.putParcelable("arg_param_stock", stock);
		fragment.setArguments(args);
		return fragment;
	}

	public LimitUpAndDownFragment()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			quote = getArguments().getParcelable("arg_param_stock");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(
				R.layout.fragment_raising_limit_and_limit_down, container,
				false);
		initViews(rootView);
		return rootView;
	}

	private void initViews(View rootView)
	{
		contentView = rootView.findViewById(R.id.root);
		titleView =
				(LimitUpAndDownTitleView) rootView.findViewById(R.id.title);
		fadeLimitUpCountView = (TextView) rootView
				.findViewById(R.id.fade_limit_up_count);
		limitUpCountView = (TextView) rootView.findViewById(R.id.limit_up_count);
		limitDownCountView = (TextView) rootView
				.findViewById(R.id.limit_down_count);
		onceLimitUpCountView = (TextView) rootView
				.findViewById(R.id.once_limit_up_count);
		// chartView must be assigned here, before initLeftPressView and initRightPressView,
		// because both attach their panels to it.
		chartView = (PressLineChartView) rootView
				.findViewById(R.id.press_line_chart);
		menuButton = rootView.findViewById(R.id.select_layout);
		dateTextView = (TextView) rootView.findViewById(R.id.select_text_view);

		showTitle("涨跌停统计", "");
		// A null argument renders every summary count as "--" until the first response arrives.
		bindSummary(null);
		initLeftPressView();
		initRightPressView();
		setupMenuClick();

		// Fetching starts as soon as the views exist, using the period held by the base class.
		loadData(period);
	}

	private void initRightPressView()
	{
		rightPressView = View.inflate(getContext(),
				R.layout.limit_up_and_down_right_press, null);
		rightTime = (TextView) rightPressView.findViewById(R.id.right_time);
		rightFadeLimitUpCount = (TextView) rightPressView
				.findViewById(R.id.right_fade_limit_up_count);
		rightLimitDownCount = (TextView) rightPressView
				.findViewById(R.id.right_limit_down_count);
		rightOnceLimitUpCount = (TextView) rightPressView
				.findViewById(R.id.right_once_limit_up_count);
		rightLimitUpCount =
				(TextView) rightPressView.findViewById(R.id.right_limit_up_count);

		// The panel is inflated with no parent and is attached only through the chart.
		chartView.setRightPressView(rightPressView);
	}

	private void initLeftPressView()
	{
		leftPressView = View.inflate(getContext(),
				R.layout.limit_up_and_down_left_press, null);
		leftTime = (TextView) leftPressView.findViewById(R.id.left_time);
		leftFadeLimitUpCount = (TextView) leftPressView
				.findViewById(R.id.left_fade_limit_up_count);
		leftLimitDownCount = (TextView) leftPressView
				.findViewById(R.id.left_limit_down_count);
		leftOnceLimitUpCount = (TextView) leftPressView
				.findViewById(R.id.left_once_limit_up_count);
		leftLimitUpCount = (TextView) leftPressView.findViewById(R.id.left_limit_up_count);

		chartView.setLeftPressView(leftPressView);
	}

	private void bindLeftItem(LimitUpAndDown.LimitUpAndDownItem item)
	{
		// Each field falls back to "--" when null; the timestamp is treated as epoch milliseconds
		// and formatted with getDateFormat().
		leftTime.setText((item.timestamp == null) ? "--" :
				DateUtils.format(new Date(item.timestamp),
						getDateFormat()));
		leftFadeLimitUpCount.setText(
				(item.fadeLimitUpCount == null ? "--" : formatCount(item.fadeLimitUpCount)));
		leftLimitDownCount.setText(
				(item.limitDownCount == null ? "--" : formatCount(item.limitDownCount)));
		leftOnceLimitUpCount.setText(
				(item.onceLimitUpCount == null ? "--" : formatCount(item.onceLimitUpCount)));
		leftLimitUpCount.setText((item.limitUpCount == null ? "--" :
				formatCount(item.limitUpCount)));
	}

	private void bindRightItem(LimitUpAndDown.LimitUpAndDownItem item)
	{
		// Same mapping as bindLeftItem, writing to the right panel instead.
		rightTime.setText((item.timestamp == null) ? "--" :
				DateUtils.format(new Date(item.timestamp),
						getDateFormat()));
		rightFadeLimitUpCount.setText(
				(item.fadeLimitUpCount == null ? "--" : formatCount(item.fadeLimitUpCount)));
		rightLimitDownCount.setText(
				(item.limitDownCount == null ? "--" : formatCount(item.limitDownCount)));
		rightOnceLimitUpCount.setText(
				(item.onceLimitUpCount == null ? "--" : formatCount(item.onceLimitUpCount)));
		rightLimitUpCount.setText((item.limitUpCount == null ? "--" :
				formatCount(item.limitUpCount)));
	}

	private void showTitle(String title, String label)
	{
		// Clicking the title opens ChangeStatisticsActivity with the fixed argument "up"; the
		// label shows the response tag, or stays empty before data arrives.
		titleView.setTitle(title, label, true, new SafeClickListener()
		{
			@Override
			protected void onSafeClick(View v)
			{
				ChangeStatisticsActivity.launch(getContext(), "up");
			}
		});
	}

	private void bindSummary(LimitUpAndDown info)
	{
		// 取最新一条数据
		LimitUpAndDown.LimitUpAndDownItem result = null;
		// Example: with three items the summary uses itemList.get(2). This matches buildXLabels,
		// which treats the first item as the start and the last as the end.
		if (info != null && info.itemList != null && info.itemList.size() > 0)
		{
			int len = info.itemList.size();
			result = info.itemList.get(len - 1);
		}

		// Each resource string is formatted with one argument, the count or "--"; a null result
		// and a null field both yield "--".
		String prefix1 = String.format(getResources().getString(R.string.quote_center_limit_up_and_down_info_one),
				result == null || result.fadeLimitUpCount == null ? "--" :
						formatCount(result.fadeLimitUpCount));
		String prefix2 = String.format(getResources().getString(R.string.quote_center_limit_up_and_down_info_two),
				result == null || result.limitUpCount == null ? "--" :
						formatCount(result.limitUpCount));
		String prefix3 = String.format(getResources().getString(R.string.quote_center_limit_up_and_down_info_three),
				result == null || result.limitDownCount == null ? "--" :
						formatCount(result.limitDownCount));
		String prefix4 = String.format(getResources().getString(R.string.quote_center_limit_up_and_down_info_four),
				result == null || result.onceLimitUpCount == null ? "--" :
						formatCount(result.onceLimitUpCount));
		fadeLimitUpCountView.setText(prefix1);
		limitUpCountView.setText(prefix2);
		limitDownCountView.setText(prefix3);
		onceLimitUpCountView.setText(prefix4);
	}

	private String formatCount(Double count)
	{
		// intValue truncates toward zero, so 12.9 becomes "12" and -3.7 becomes "-3"; every caller
		// here checks for null before calling.
		return String.valueOf(count.intValue());
	}

	@Override
	public void loadData(String period)
	{
		ApiManager.peekInstance();
		ApiManager.getHttpClient().fetchLimitUpAndDown(period,
				new HttpCallback<LimitUpAndDown>()
				{
					@Override
					public void onResponse(
							LimitUpAndDown limitUpAndDown)
					{
						// onChartReleased runs first on both success and error, before any data is
						// rebound.
						onChartReleased();

						// The field is overwritten even with null, so later presses are ignored
						// instead of reading stale items, while the summary and chart keep their
						// previous content.
						LimitUpAndDownFragment.this.limitUpAndDown =
								limitUpAndDown;
						if (limitUpAndDown == null)
						{
							return;
						}

						showTitle("涨跌停统计",
								limitUpAndDown.tag != null ?
										limitUpAndDown.tag : "");
						bindSummary(limitUpAndDown);
						bindChart(limitUpAndDown);
					}

					@Override
					public void onErrorResponse(SNBFClientException exception)
					{
						onChartReleased();
						// On failure the stored data and the displayed values are left unchanged.
						Logger.Companion.logException(exception);
					}
				});
	}

	@Override
	public void onPressInfoChanged(int index, boolean isRightLine)
	{
		// These guards let the chart report presses before data arrives, or with an out-of-range
		// index such as 5 on a five-item list, without throwing.
		if (limitUpAndDown == null || limitUpAndDown.itemList == null ||
				limitUpAndDown.itemList.size() <= 0)
		{
			return;
		}

		if (index >= limitUpAndDown.itemList.size() || index < 0)
		{
			return;
		}

		LimitUpAndDown.LimitUpAndDownItem limitUpAndDownItem =
				limitUpAndDown.itemList.get(index);
		// isRightLine decides which of the two press panels receives the item.
		if (isRightLine)
		{
			bindRightItem(limitUpAndDownItem);
		}
		else
		{
			bindLeftItem(limitUpAndDownItem);
		}
	}

	private void bindChart(LimitUpAndDown limitUpAndDown)
	{
		if (limitUpAndDown == null || limitUpAndDown.itemList == null ||
				limitUpAndDown.itemList.size() <= 0)
		{
			// An empty response clears the chart; the second argument is true for non-minute
			// periods.
			chartView.setChartData(null, !isMinutePeriod());
			return;
		}

		chartView.setMinLineZero(true);
		// The colors are listed in the same order as the four series built in buildLineValues:
		// fadeLimitUpCount, limitUpCount, limitDownCount, onceLimitUpCount.
		int[] colors = {
				Color.parseColor("#FF6D00"),
				Color.parseColor("#F03033"),
				Color.parseColor("#07AA31"),
				Color.parseColor("#FFB834")
		};
		chartView.setLineColors(colors);

		chartView.setNeedDrawFillColor(false);
		chartView.setChartData(buildChartData(limitUpAndDown),
				!isMinutePeriod());
	}

	private LineChartView.LineChartData buildChartData(
			LimitUpAndDown limitUpAndDown)
	{
		LineChartView.LineChartData data = new LineChartView.LineChartData();
		data.values = buildLineValues(limitUpAndDown);
		data.xLabels = buildXLabels(limitUpAndDown);
		data.yLabels = buildYLabels(limitUpAndDown);
		return data;
	}

	private Double[][] buildLineValues(
			LimitUpAndDown limitUpAndDown)
	{
		// There are four rows in a fixed order, each with one entry per item. Null counts stay as
		// null entries, so column i always matches itemList index i, which onPressInfoChanged
		// relies on.
		Double[][] result = new Double[4][];

		int len = limitUpAndDown.itemList.size();
		Double[] fadeLimitUpCounts = new Double[len]; // 炸板数量
		Double[] limitUpCounts = new Double[len];
		Double[] limitDownCounts = new Double[len];
		Double[] onceLimitUpCounts = new Double[len];
		for (int i = 0; i < limitUpAndDown.itemList.size(); i++)
		{
			LimitUpAndDown.LimitUpAndDownItem item =
					limitUpAndDown.itemList.get(i);

			fadeLimitUpCounts[i] = item.fadeLimitUpCount;
			limitUpCounts[i] = item.limitUpCount;
			limitDownCounts[i] = item.limitDownCount;
			onceLimitUpCounts[i] = item.onceLimitUpCount;
		}

		result[0] = fadeLimitUpCounts;
		result[1] = limitUpCounts;
		result[2] = limitDownCounts;
		result[3] = onceLimitUpCounts;
		return result;
	}

	private String[] buildXLabels(LimitUpAndDown limitUpAndDown)
	{
		// Minute charts get fixed session labels whatever the data; other periods label only the
		// first and last of five slots.
		if (isMinutePeriod())
		{
			return new String[]{
					"9:30",
					"10:30",
					"11:30/13:00",
					"14:00",
					"15:00"
			};
		}

		String[] result = null;
		if (limitUpAndDown == null || limitUpAndDown.itemList.size() <= 0)
		{
			result = new String[]{
					"",
					"",
					"",
					"",
					""
			};
		}
		else
		{
			// Example: a list whose first and last items carry the start and end of the range
			// yields [start, "", "", "", end] after formatDate.
			int range = limitUpAndDown.itemList.size();
			long startTimestamp = limitUpAndDown.itemList.get(0).timestamp;
			long endTimestamp =
					limitUpAndDown.itemList.get(range - 1).timestamp;

			result = new String[]{
					formatDate(startTimestamp),
					"",
					"",
					"",
					formatDate(endTimestamp)
			};
		}
		return result;
	}

	private String[] buildYLabels(LimitUpAndDown limitUpAndDown)
	{
		// Collects every non-null count across all four series, so the axis scales to the largest
		// value on any line.
		List<Double> totalCounts = new ArrayList<>();
		for (int i = 0; i < limitUpAndDown.itemList.size(); i++)
		{
			LimitUpAndDown.LimitUpAndDownItem item =
					limitUpAndDown.itemList.get(i);

			if (item.fadeLimitUpCount != null)
			{
				totalCounts.add(item.fadeLimitUpCount);
			}

			if (item.limitUpCount != null)
			{
				totalCounts.add(item.limitUpCount);
			}

			if (item.limitDownCount != null)
			{
				totalCounts.add(item.limitDownCount);
			}

			if (item.onceLimitUpCount != null)
			{
				totalCounts.add(item.onceLimitUpCount);
			}
		}

		String[] result = null;
		// Labels run from top to bottom: max, two thirds, one third, zero. The top label truncates
		// while the middle ones round, so a max of 10.6 gives "10只", "7只" (7.07 rounded), "4只"
		// (3.53 rounded) and "0只".
		double max = Collections.max(totalCounts);
		result = new String[]{
				(((int) max) + "只"),
				((int) Math.round(max * 2.0 / 3) + "只"),
				(((int) Math.round(max * 1.0 / 3)) + "只"),
				("0只")
		};
		return result;
	}
}
