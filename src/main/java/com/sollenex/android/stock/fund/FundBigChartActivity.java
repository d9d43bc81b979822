/*
 * Shows a full-screen growth chart for one fund and lets the user switch the charted period.
 * onCreate reads the FundDetail from the intent, fills the name, net value and date header, builds
 * the chart and its overlay header, then requests growth for range 30. That range matches the
 * month tab that initTabs marks as selected. Each tab tap goes through sendPageEvent to
 * loadGrowth. A successful response is parsed into a Growth and handed to showGrowth, which turns
 * it into up to three ChartLine objects for the shared chartAdapter and updates the return labels.
 * Touch callbacks from chartView swap the overlay header between the period return labels and the
 * touched point's details.
 */
package com.sollenex.android.stock.fund;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.model.fund.FundDetail;
import com.sollenex.android.common.model.fund.Growth;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.fund.FundChart.ChartLine;
import com.sollenex.android.stock.fund.FundChart.FundChartView;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.color.ColorHelper;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class FundBigChartActivity extends AppBaseActivity {
    View rootView;
    FrameLayout chartContainer;
    FundChartView chartView;
    FundFragment.ChartAdapter chartAdapter;
    String fundCode;
    TextView nameView;
    TextView gainView;
    TextView timeView;
    View closeView;
    TextView label1IncomeView;
    TextView label2IncomeView;
    View label2Container;
    View label1Container;
    FundDetail fundDetail;
    final String fundType = "fund";
    ColorHelper colorHelper = ColorHelper.getInstance();

    /**
     * Holds the theme attributes only while initTabs runs; it is recycled at the end of that
     * method, and a recycled TypedArray must not be read again.
     */
    public TypedArray styledAttributes;
    TextView monthView;
    TextView threeMonthView;
    TextView halfYearView;
    TextView yearView;

    @Override
    protected void initAppRouter() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }

    @Override
    protected void applyStatusBar(boolean isProfitMode) {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        // The intent must carry the FundDetail under this key; without it the next line throws a
        // NullPointerException.
        fundDetail = getIntent().getParcelableExtra("rank_detail_data_key");
        fundCode = this.fundDetail.fd_code;
        // Inflated with no parent; setContentView attaches it once all views are wired.
        rootView = LayoutInflater.from(this).inflate(R.layout.fund_big_chart, null);
        initTabs(rootView);
        chartContainer = (FrameLayout) rootView.findViewById(R.id.fd_chart);

        nameView = (TextView) rootView.findViewById(R.id.fd_name);
        TextView codeView = (TextView) rootView.findViewById(R.id.fd_code);
        codeView.setText("F:" + fundDetail.fd_code);
        nameView.setText(fundDetail.fd_name);

        gainView = (TextView) rootView.findViewById(R.id.fd_gain);
        // Both derived fields are parsed as numbers; nav_grtd is the change shown in percent and
        // also picks the text colour through colorHelper.
        double nav_grtd = Double.valueOf(fundDetail.fund_derived.nav_grtd);
        double unit_nav = Double.valueOf(fundDetail.fund_derived.unit_nav);
        gainView.setTextColor(colorHelper.getColor(nav_grtd));
        // Only positive changes get an explicit plus sign, because negatives carry their own minus
        // from the formatter and zero gets none. Example: unit_nav 1.23456 and nav_grtd 0.5 give
        // 1.2346 (+0.50%).
        String plus = "";
        if (nav_grtd > 0) {
            plus = "+";
        }
        gainView.setText(String.format("%.4f", unit_nav) + " (" + plus + String.format("%.2f", nav_grtd) + "%)");

        timeView = (TextView) rootView.findViewById(R.id.fd_time);
        timeView.setText("时间：" + fundDetail.fund_derived.end_date);

        closeView = rootView.findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Needs chartContainer, which is assigned above, and creates chartView before the overlay
        // header so the header is drawn over the chart.
        initCustomTitle();

        // Hides the status bar so the chart gets the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(rootView);
        // The initial load uses 30, matching the month tab that initTabs marks as selected.
        loadGrowth(30);
    }

    /**
     * Adds chartView to chartContainer with a 22dp top margin and 5dp side margins, then lays the
     * header on top through initChartTop. initChartTop must run after chartView is assigned
     * because it sets a listener on chartView.
     */
    void initCustomTitle() {
        chartView = new FundChartView(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.topMargin = (int) ChartFormatUtil.dip2px(this, 22f);
        lp.leftMargin = (int) ChartFormatUtil.dip2px(this, 5f);
        lp.rightMargin = (int) ChartFormatUtil.dip2px(this, 5f);

        chartContainer.addView(chartView, lp);
        initChartTop();

        // This is the single adapter instance that showGrowth later fills; the chart reads its
        // lines from it.
        chartAdapter = new FundFragment.ChartAdapter(this);
        chartView.setAdapter(chartAdapter);
    }

    void initTabs(View rootView) {
        // Only index 3 (selected period background) and index 5 (tab text colour state list) are
        // read below. Every tab gets the same background and colours, so the selected flag set
        // later is what tells the tabs apart.
        styledAttributes = getTheme().obtainStyledAttributes(new int[]{
                R.attr.attr_chart_border_color, R.attr.attr_chart_split_color, R.attr.attr_chart_text_color,
                R.attr.attr_chart_period_selected_bg, R.attr.attr_text_level1_color, R.attr.attr_chart_tab_text_color
        });
        monthView = (TextView) rootView.findViewById(R.id.month);
        monthView.setBackgroundResource(styledAttributes.getResourceId(3, 0));
        monthView.setTextColor(getResources().getColorStateList(styledAttributes.getResourceId(5, 0)));

        threeMonthView = (TextView) rootView.findViewById(R.id.three_month);
        threeMonthView.setBackgroundResource(styledAttributes.getResourceId(3, 0));
        threeMonthView.setTextColor(getResources().getColorStateList(styledAttributes.getResourceId(5, 0)));

        halfYearView = (TextView) rootView.findViewById(R.id.half_year);
        halfYearView.setBackgroundResource(styledAttributes.getResourceId(3, 0));
        halfYearView.setTextColor(getResources().getColorStateList(styledAttributes.getResourceId(5, 0)));

        yearView = (TextView) rootView.findViewById(R.id.year);
        yearView.setBackgroundResource(styledAttributes.getResourceId(3, 0));
        yearView.setTextColor(getResources().getColorStateList(styledAttributes.getResourceId(5, 0)));

        // Month starts selected to match the first load in onCreate.
        monthView.setSelected(true);
        monthView.setTypeface(null, Typeface.BOLD);
        monthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values 30, 90, 180 and 360 are passed unchanged as the range for
                // fetchFundGrowth.
                sendPageEvent(30);
            }
        });
        threeMonthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPageEvent(90);

            }
        });
        halfYearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPageEvent(180);

            }
        });
        yearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPageEvent(360);
            }
        });

        // Recycled after the last read; styledAttributes must not be used after this.
        styledAttributes.recycle();
    }

    /**
     * 更新收益率
     */
    void updateIncome(List<ChartLine> cs) {
        if (cs == null || cs.size() == 0) {
            return;
        }
        //第一条线
        double income = cs.get(0).values.get(cs.get(0).values.size() - 1) * 100;
        label1IncomeView.setTextColor(colorHelper.getColor(income));
        label1IncomeView.setText(String.format("%.2f", income) + "%");

        // With a single line the second label is hidden and reset to a neutral colour and --, so a
        // value from a previous period does not linger.
        if (cs.size() < 2) {
            label2Container.setVisibility(View.GONE);
            label2IncomeView.setTextColor(colorHelper.getColor(0));
            label2IncomeView.setText("--");
        } else {
            label2Container.setVisibility(View.VISIBLE);
            TextView tv_label2_title = (TextView) label2Container.findViewById(R.id.tv_label2_title);
            // The title comes from the line name, with a trailing space to separate it from the
            // value.
            tv_label2_title.setText(cs.get(1).name + " ");
            double income2 = cs.get(1).values.get(cs.get(1).values.size() - 1) * 100;
            label2IncomeView.setTextColor(colorHelper.getColor(income2));
            label2IncomeView.setText(String.format("%.2f", income2) + "%");
        }
    }

    /**
     * 切换周期并加载数据
     */
    void sendPageEvent(int cycle) {

        switch (cycle) {
            case 30:
                monthView.setSelected(true);
                monthView.setTypeface(null, Typeface.BOLD);

                threeMonthView.setSelected(false);
                threeMonthView.setTypeface(null, Typeface.NORMAL);

                halfYearView.setSelected(false);
                halfYearView.setTypeface(null, Typeface.NORMAL);

                yearView.setSelected(false);
                yearView.setTypeface(null, Typeface.NORMAL);
                break;
            case 90:
                monthView.setSelected(false);
                monthView.setTypeface(null, Typeface.NORMAL);

                threeMonthView.setSelected(true);
                threeMonthView.setTypeface(null, Typeface.BOLD);

                halfYearView.setSelected(false);
                halfYearView.setTypeface(null, Typeface.NORMAL);

                yearView.setSelected(false);
                yearView.setTypeface(null, Typeface.NORMAL);
                break;
            case 180:
                monthView.setSelected(false);
                monthView.setTypeface(null, Typeface.NORMAL);

                threeMonthView.setSelected(false);
                threeMonthView.setTypeface(null, Typeface.NORMAL);

                halfYearView.setSelected(true);
                halfYearView.setTypeface(null, Typeface.BOLD);

                yearView.setSelected(false);
                yearView.setTypeface(null, Typeface.NORMAL);
                break;
            case 360:
                monthView.setSelected(false);
                monthView.setTypeface(null, Typeface.NORMAL);

                threeMonthView.setSelected(false);
                threeMonthView.setTypeface(null, Typeface.NORMAL);

                halfYearView.setSelected(false);
                halfYearView.setTypeface(null, Typeface.NORMAL);

                yearView.setSelected(true);
                yearView.setTypeface(null, Typeface.BOLD);
                break;
        }
        loadGrowth(cycle);
    }

    void initChartTop() {
        // Inflated against chartContainer so its layout params suit a FrameLayout, but attached by
        // addView below. Being added after chartView puts it on top.
        FrameLayout chartHeader = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.fund_big_chart_top, chartContainer, false);
        label1IncomeView = (TextView) chartHeader.findViewById(R.id.tv_label1_income);
        label2IncomeView = (TextView) chartHeader.findViewById(R.id.tv_label2_income);
        label2Container = chartHeader.findViewById(R.id.label2_container);
        label1Container = chartHeader.findViewById(R.id.label1_container);

        final TextView time = (TextView) chartHeader.findViewById(R.id.time);
        final TextView nav = (TextView) chartHeader.findViewById(R.id.nav);
        final TextView product = (TextView) chartHeader.findViewById(R.id.product);
        final TextView hs300 = (TextView) chartHeader.findViewById(R.id.hs300);
        final View cycleContainer = chartHeader.findViewById(R.id.cycle_container);
        final View labelContainer = chartHeader.findViewById(R.id.label_container);
        final View touchContainer = chartHeader.findViewById(R.id.touch_container);

        chartContainer.addView(chartHeader);

        // chartView calls this while the user touches the plot. With focus it fills in time, net
        // value and change, and shows the touch row instead of the labels; without focus it shows
        // the labels again.
        chartView.onTouchInfoListener = new FundChartView.OnTouchInfoListener() {
            @Override
            public void onTouchInfo(String date, String value, double percent, String targetValue, double targetPercent, boolean isFocus) {
                if (isFocus) {
                    time.setText(date);
                    nav.setText("净值 " + value);
                    // A NaN change is shown as --.
                    if (Double.isNaN(percent)) {
                        product.setText("涨幅 " + "--");
                    } else {
                        // Example: 1.234 becomes +1.23%, -0.5 becomes -0.50% and 0 becomes 0.00%.
                        // Only the number part is coloured by sign, through a span whose start is
                        // found by searching for valuePercent after the fixed prefix.
                        String valuePercent = (percent > 0 ? ("+" + String.format("%.2f", percent)) : String.format("%.2f", percent)) + "%";

                        SpannableString qsp_product = new SpannableString("涨幅 " + valuePercent);
                        qsp_product.setSpan(new ForegroundColorSpan(colorHelper.getColor(percent)), qsp_product.toString().indexOf(valuePercent), qsp_product.toString().indexOf(valuePercent) + valuePercent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        product.setText(qsp_product);
                    }
                    hs300.setVisibility(View.GONE);
                    labelContainer.setVisibility(View.GONE);
                    touchContainer.setVisibility(View.VISIBLE);
                } else {
                    labelContainer.setVisibility(View.VISIBLE);
                    touchContainer.setVisibility(View.GONE);
                }
            }
        };

    }

    /**
     * Requests growth data for fundCode over range and shows it. Only a response whose result_code
     * is 0 reaches showGrowth; any other code is ignored and a failure is only logged, so in both
     * cases the chart keeps what it showed before.
     */
    private void loadGrowth(final int range) {
        ApiManager.peekInstance();
        ApiManager.getHttpClient().fetchFundGrowth(fundCode, range, new ClientCallback<JsonObject>(this) {
            @Override
            public void onSuccess(JsonObject response) {
                if (response.has("result_code") && response.get("result_code").getAsInt() == 0) {
                    // The data object is mapped onto Growth by Gson.
                    Growth fdGrowth = GsonProvider.getGson().fromJson(response.get("data").getAsJsonObject(), Growth.class);
                    showGrowth(fdGrowth);
                }
            }

            @Override
            public void onFailure(final SNBFClientException error) {
                Logger.d(error.getLocalizedMessage() + ":" + 1);
            }
        });
    }

    /**
     * 展示收益率信息
     */
    public void showGrowth(Growth growth) {
        // Missing or empty points or line definitions clear the chart instead of keeping the old
        // lines.
        if (growth == null || growth.fundNavGrowth == null || growth.fundNavGrowth.length == 0 || growth.growthLines == null || growth.growthLines.length == 0) {
            chartAdapter.setLines((List<ChartLine>) null);
            Logger.d("has not data");
            chartView.refresh();
            return;
        }
        // At most three lines are built; five line definitions give three ChartLines.
        final int linesCount = growth.growthLines.length > 3 ? 3 : growth.growthLines.length;
        final int growCount = growth.fundNavGrowth.length;
        ChartLine[] chartlines = new ChartLine[linesCount];
        for (int i = 0; i < linesCount; i++) {
            chartlines[i] = new ChartLine();
            // The first line gets the main chart colour and every later line shares the average
            // colour.
            if (i == 0) {
                chartlines[i].color = getResources().getColor(R.color.chart_line_color);
            } else {
                chartlines[i].color = getResources().getColor(R.color.chart_average_color);
            }

            if (i == 0) {
                chartlines[i].lineWidth = 2;
            } else {
                chartlines[i].lineWidth = 2;
            }
            chartlines[i].values = new ArrayList<>(growCount);
            chartlines[i].name = growth.growthLines[i].lineName;
        }
        // Walks every point and every line, so each line gets exactly growCount values in point
        // order. A missing or non-numeric value becomes 0, which keeps indices aligned across
        // lines.
        for (int i = 0; i < growCount; i++) {
            JsonObject item = growth.fundNavGrowth[i];
            for (int k = 0; k < linesCount; k++) {
                JsonElement gelement = item.get(growth.growthLines[k].lineKey);
                // Date, net value and percentage are read from the point itself, not from the
                // line, so every line gets the same copies.
                JsonElement delement = item.get("date");
                JsonElement nelement = item.get("nav");
                JsonElement pelement = item.get("percentage");

                if (gelement == null) {
                    chartlines[k].values.add(0d);
                } else {
                    try {
                        chartlines[k].values.add(gelement.getAsDouble());
                    } catch (Exception e) {
                        chartlines[k].values.add(0d);
                    }
                }
                // Unreadable entries are logged and skipped, so dates, navs and percentages can
                // hold fewer items than values.
                if (delement != null) {
                    try {
                        chartlines[k].dates.add(delement.getAsString());
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                if (nelement != null) {
                    try {
                        chartlines[k].navs.add(nelement.getAsString());
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                if (pelement != null) {
                    try {
                        // Stored as a fraction: 2.5 becomes 0.025.
                        chartlines[k].percentages.add(pelement.getAsDouble() / 100f);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }
        ArrayList<ChartLine> data = new ArrayList<>();
        for (int i = 0; i < linesCount; i++) {
            data.add(chartlines[i]);
        }
        // The adapter gets the lines before updateIncome reads them and before the refresh below.
        chartAdapter.setLines(data);
        //更新收益率
        updateIncome(data);
        try {
            // The date range spans the first and last point; a missing or unreadable date sets
            // both ends to empty strings.
            chartAdapter.setDateRange(growth.fundNavGrowth[0].get("date").getAsString(), growth.fundNavGrowth[growCount - 1].get("date").getAsString());
        } catch (Exception e) {
            chartAdapter.setDateRange("", "");
        }
        // Redraws the chart with the new adapter contents.
        chartView.refresh();
    }
}
