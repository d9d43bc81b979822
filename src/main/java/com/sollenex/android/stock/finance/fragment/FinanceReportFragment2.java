/*
 * Shows a three-row table of financial reports for one stock, where each row is a year and its
 * later columns link to report documents. onCreate reads the quote from the arguments, and
 * onCreateView inflates the layout, binds the rows and starts a request by symbol. The success
 * callback parses data.items into FinanceReportBean objects and hands them to fillReports.
 * fillReports maps list position to row and report type to column. bindReportLink turns each
 * matched column into a tappable icon that opens the report URL in WebViewActivity. A failed
 * request leaves the table as inflated.
 */
package com.sollenex.android.stock.finance.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.WebViewActivity;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.finance.bean.FinanceReportBean;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;
import java.util.List;

public class FinanceReportFragment2 extends BaseFragment {

    /**
     * Read from the "arg_param_stock" argument in onCreate; loadReports uses its symbol.
     */
    private StockQuote quote;

    private TabTitleView titleView;
    /**
     * Row containers for the first, second and third report year; each holds the same column ids,
     * so cells are looked up inside a specific row.
     */
    private LinearLayout rowOne;
    private LinearLayout rowTwo;
    private LinearLayout rowThree;
    /**
     * Year labels, each being the column_one cell of the matching row.
     */
    private TextView yearOne;
    private TextView yearTwo;
    private TextView yearThree;

    /**
     * Stores the quote under "arg_param_stock", the key onCreate reads back.
     */
    public static FinanceReportFragment2 newInstance(StockQuote quote) {
        FinanceReportFragment2 fragment = new FinanceReportFragment2();
        Bundle arguments = new Bundle();
        arguments.putParcelable("arg_param_stock", quote);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Runs before onCreateView, so quote is already set when loadReports needs it.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            quote = getArguments().getParcelable("arg_param_stock");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to container.
        View rootView = inflater.inflate(R.layout.fragment_finance_report, container, false);
        // Views are bound before the request starts so the callback finds the row and year fields
        // set.
        bindViews(rootView);
        loadReports();
        return rootView;
    }


    /**
     * Looks up the three rows first, then each year label through its own row, because column_one
     * repeats in every row and a lookup from the root would return only the first match.
     */
    private void bindViews(View rootView) {
        titleView = rootView.findViewById(R.id.finance_report_title);
        titleView.setTitle("财务报表查看", "", false, null);

        rowOne = rootView.findViewById(R.id.row_one);
        rowTwo = rootView.findViewById(R.id.row_two);
        rowThree = rootView.findViewById(R.id.row_three);

        yearOne = rowOne.findViewById(R.id.column_one);
        yearTwo = rowTwo.findViewById(R.id.column_one);
        yearThree = rowThree.findViewById(R.id.column_one);
    }

    /**
     * Requests the report list for quote.symbol; only a non-null result reaching onSuccess changes
     * the screen.
     */
    private void loadReports() {
        ApiManager.peekInstance().getHttpClient().loadFinanceReports(quote.symbol, new ClientCallback<JsonObject>(this) {
            @Override public void onSuccess(JsonObject result) {
                if (result != null) {
                    try {
                        JsonObject data = result.getAsJsonObject("data");
                        JsonArray jsonArray = data.getAsJsonArray("items");
                        // An absent items array skips parsing, leaving every row as inflated.
                        if (jsonArray != null) {
                            // The anonymous TypeToken subclass keeps the generic
                            // List<FinanceReportBean> type that erasure would otherwise drop, so
                            // Gson builds beans rather than plain maps.
                            Type dataType = new TypeToken<List<FinanceReportBean>>(){}.getType();
                            List<FinanceReportBean> reportBeans = GsonProvider.Companion.getGson().fromJson(jsonArray.toString(), dataType);
                            fillReports(reportBeans);
                        }
                    }catch (JsonSyntaxException e){
                        // Malformed items are only logged; the rows keep their layout defaults.
                        Logger.Companion.log(e);
                    }
                }
            }

            // Left empty: on failure the table keeps whatever the layout shows.
            @Override public void onFailure(SNBFClientException error) {

            }
        });
    }

    /**
     * List position picks the row and report type picks the column: type 1 goes to column two, 2
     * to three, 3 to four, 4 to five, and any other type is ignored. For example, if the second
     * bean holds reports of types 4 and 1, row two shows its year plus link icons in columns five
     * and two, while its columns three and four stay as inflated.
     */
    private void fillReports(List<FinanceReportBean> reportBeans) {
        // A null or empty list changes nothing.
        if (reportBeans != null && reportBeans.size() > 0) {
            for (int i = 0; i < reportBeans.size(); i++) {
                FinanceReportBean bean = reportBeans.get(i);
                List<FinanceReportBean.Report> reportList = bean.getReports();
                // The three branches repeat the same column mapping, differing only in the row and
                // year label they write to.
                if(i == 0){
                    yearOne.setText(bean.getYear());
                    for (int j = 0; j < reportList.size(); j++) {
                        FinanceReportBean.Report report = reportList.get(j);
                        // Several reports of the same type in one year bind the same cell, so the
                        // URL of the last one wins.
                        if(report.getType() == 4) {
                            View rowOneColumnFiveIcon = rowOne.findViewById(R.id.column_five_icon);
                            View rowOneColumnFiveTxt = rowOne.findViewById(R.id.column_five_text);
                            bindReportLink(rowOneColumnFiveIcon,rowOneColumnFiveTxt,report.getReportUrl());
                        }else if(report.getType() == 3){
                            View rowOneColumnFourIcon = rowOne.findViewById(R.id.column_four_icon);
                            View rowOneColumnFourTxt = rowOne.findViewById(R.id.column_four_text);
                            bindReportLink(rowOneColumnFourIcon,rowOneColumnFourTxt,report.getReportUrl());
                        }else if(report.getType() == 2){
                            View rowOneColumnThreeIcon = rowOne.findViewById(R.id.column_three_icon);
                            View rowOneColumnThreeTxt = rowOne.findViewById(R.id.column_three_text);
                            bindReportLink(rowOneColumnThreeIcon,rowOneColumnThreeTxt,report.getReportUrl());
                        }else if(report.getType() == 1){
                            View rowOneColumnTwoIcon = rowOne.findViewById(R.id.column_two_icon);
                            View rowOneColumnTwoTxt = rowOne.findViewById(R.id.column_two_text);
                            bindReportLink(rowOneColumnTwoIcon,rowOneColumnTwoTxt,report.getReportUrl());
                        }
                    }
                }else if(i == 1){
                    yearTwo.setText(bean.getYear());
                    for (int j = 0; j < reportList.size(); j++) {
                        FinanceReportBean.Report report = reportList.get(j);
                        if(report.getType() == 4) {
                            View rowTwoColumnFiveIcon = rowTwo.findViewById(R.id.column_five_icon);
                            View rowTwoColumnFiveTxt = rowTwo.findViewById(R.id.column_five_text);
                            bindReportLink(rowTwoColumnFiveIcon,rowTwoColumnFiveTxt,report.getReportUrl());
                        }else if(report.getType() == 3){
                            View rowTwoColumnFourIcon = rowTwo.findViewById(R.id.column_four_icon);
                            View rowTwoColumnFourTxt = rowTwo.findViewById(R.id.column_four_text);
                            bindReportLink(rowTwoColumnFourIcon,rowTwoColumnFourTxt,report.getReportUrl());
                        }else if(report.getType() == 2){
                            View rowTwoColumnThreeIcon = rowTwo.findViewById(R.id.column_three_icon);
                            View rowTwoColumnThreeTxt = rowTwo.findViewById(R.id.column_three_text);
                            bindReportLink(rowTwoColumnThreeIcon,rowTwoColumnThreeTxt,report.getReportUrl());
                        }else if(report.getType() == 1){
                            View rowTwoColumnTwoIcon = rowTwo.findViewById(R.id.column_two_icon);
                            View rowTwoColumnTwoTxt = rowTwo.findViewById(R.id.column_two_text);
                            bindReportLink(rowTwoColumnTwoIcon,rowTwoColumnTwoTxt,report.getReportUrl());
                        }
                    }
                }else if(i == 2){
                    yearThree.setText(bean.getYear());
                    for (int j = 0; j < reportList.size(); j++) {
                        FinanceReportBean.Report report = reportList.get(j);
                        if(report.getType() == 4) {
                            View rowThreeColumnFiveIcon = rowThree.findViewById(R.id.column_five_icon);
                            View rowThreeColumnFiveTxt = rowThree.findViewById(R.id.column_five_text);
                            bindReportLink(rowThreeColumnFiveIcon,rowThreeColumnFiveTxt,report.getReportUrl());
                        }else if(report.getType() == 3){
                            View rowThreeColumnFourIcon = rowThree.findViewById(R.id.column_four_icon);
                            View rowThreeColumnFourTxt = rowThree.findViewById(R.id.column_four_text);
                            bindReportLink(rowThreeColumnFourIcon,rowThreeColumnFourTxt,report.getReportUrl());
                        }else if(report.getType() == 2){
                            View rowThreeColumnThreeIcon = rowThree.findViewById(R.id.column_three_icon);
                            View rowThreeColumnThreeTxt = rowThree.findViewById(R.id.column_three_text);
                            bindReportLink(rowThreeColumnThreeIcon,rowThreeColumnThreeTxt,report.getReportUrl());
                        }else if(report.getType() == 1){
                            View rowThreeColumnTwoIcon = rowThree.findViewById(R.id.column_two_icon);
                            View rowThreeColumnTwoTxt = rowThree.findViewById(R.id.column_two_text);
                            bindReportLink(rowThreeColumnTwoIcon,rowThreeColumnTwoTxt,report.getReportUrl());
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the icon and hides the text in that cell, then sets a click handler that captures url;
     * calling it again on the same cell replaces the earlier handler, so the URL bound last is the
     * one opened.
     */
    private void bindReportLink(View iconView, View textView, String url) {
        iconView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.GONE);
        iconView.setOnClickListener(new SafeClickListener(){
            @Override protected void onSafeClick(View v) {
                Intent intent = new Intent(FinanceReportFragment2.this.getContext(), WebViewActivity.class);
                // The URL reaches WebViewActivity under the "extra_url_path" extra.
                intent.putExtra("extra_url_path",url);
                FinanceReportFragment2.this.getContext().startActivity(intent);

                // After the page is launched, a track event with ids 1600 and 95 records the tap.
                TrackEvent track = new TrackEvent(1600, 95);
                EventTracker.send(track);
            }
        });
    }
}
