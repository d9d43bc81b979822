/*
 * Builds the F10 tab of the stock detail page in two modes chosen from the quote's market type.
 * For A-share stocks it reads a bundled JSON config on a background thread and hands it to five
 * F10UnitView sections on the main thread. Only then does it fetch F10 data, fill the sections and
 * draw an industry-comparison bar chart that the switch buttons rebuild per indicator. For other
 * markets it shows one of three link blocks and binds each row to a quote web page. Title clicks
 * open detail screens and are tracked as events.
 */
package com.sollenex.android.stock.stockdetail.subpage.f10;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.gear.common.util.AssetUtils;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.DrawableUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.fragment.F10PageFragment;
import com.sollenex.android.stock.fragment.F10TableFragment;
import com.sollenex.android.stock.fragment.IndustryComparisonFragment;
import com.sollenex.android.stock.fragment.shareholder.ShareholderFragment;
import com.sollenex.android.stock.stockdetail.StockDetailPage;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.android.stock.view.F10UnitView;
import com.sollenex.android.stock.view.SNBTabSwitchButtonGroup;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A股 、港股、美股共用的F10 页面
 */

public class F10Fragment extends StockDetailPage implements F10UnitView.F10UnitTitleClickListener
        , SNBTabSwitchButtonGroup.OnSwitchButtonClickListener {

    /**
     * Copied from stockQuote.type in beforeInflate; it picks the layout, the A-share or
     * other-market branch in prepareData and loadData, and the link block in setupLinks.
     */
    private int marketType;
    /**
     * Starts true and turns false only when a quote is present and its exchange does not start
     * with "DJ"; while true, non-A-share pages use the hk_f10 block.
     */
    private boolean isDJExchange = true;
    /**
     * Exists only in the A-share layout; loadData shows it and requestF10Data hides it on success
     * or failure.
     */
    private View loadingView;

    private F10UnitView zyzbF10Unit;
    private F10UnitView gszlF10Unit;
    private F10UnitView gbgdF10Unit;
    private F10UnitView hydbF10Unit;
    private F10UnitView fhpsF10Unit;

    private ViewGroup industryChartWrapper; // 行业对比图表区域包裹
    private SNBTabSwitchButtonGroup industryIndicatorSwitchBtn; // 行业对比的指标切换
    private View f10HsTabWrapper; // A 股
    private NestedScrollView scrollView;

    /**
     * Stays null until an F10 response arrives, so loadIndustryComparison returns early and
     * onTitleClick adds no industry code before then.
     */
    private JsonObject industryData; // 子模块: 行业对比的请求结果


    /**
     * Packs the quote and the tab title's value into the fragment arguments.
     */
    public static F10Fragment newInstance(StockQuote stockQuote, TabPageController.TabTitle tabTitle) {

        Bundle args = new Bundle();
        F10Fragment fragment = new F10Fragment();
        args.putParcelable("quote", stockQuote);
        args.putString("title", tabTitle.value);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void beforeInflate() {
        super.beforeInflate();
        // With no quote, marketType keeps 0 and isDJExchange keeps true, so a missing quote ends
        // up on the non-A-share path with the hk_f10 block.
        if (stockQuote != null) {
            marketType = stockQuote.type;
            isDJExchange = stockQuote.exchange != null && stockQuote.exchange.startsWith("DJ");
        }
    }


    @Override
    public void loadContent() {
        // scrollView is assigned in loadData, so this must run after loadData.
        scrollView.scrollTo(0,0);
    }

    @Override
    public void prepareData() {

        // A-share pages start the config read, which in turn starts the network request; other
        // markets only wire their link rows.
        if (StockTypeUtils.isHsStock(marketType)) {
            loadLocalConfig();
        } else {
            setupLinks(marketType);
        }

    }

    @Override
    public int getLayoutResId() {

        // Depends on marketType, so beforeInflate must have set it before the layout is chosen.
        if (StockTypeUtils.isHsStock(marketType)) {
            return R.layout.stock_detail_f10_hs_tab_view;

        } else {
            return R.layout.stock_detail_f10_hkus_tab_view;
        }
    }

    @Override
    public void loadData() {

        scrollView = (NestedScrollView) findViewByIdSafe(R.id.nested_scroll_view);

        if (StockTypeUtils.isHsStock(marketType)) {
            // A 股F10 布局初始化
            f10HsTabWrapper = findViewByIdSafe(R.id.f10_hs_tab_wrapper);
            loadingView = findViewByIdSafe(R.id.stock_detail_tab_f10_loading_view);
            // Stays visible until requestF10Data gets a response or a failure.
            loadingView.setVisibility(View.VISIBLE);
            bindViews();

        } else {
            setupTabVisibility();
        }

    }


    /**
     * 绑定子模块
     */
    private void bindViews() {

        // 主要指标
        zyzbF10Unit = (F10UnitView) findViewByIdSafe(R.id.zyzb_wrapper);
        // 公司资料
        gszlF10Unit = (F10UnitView) findViewByIdSafe(R.id.gszl_wrapper);
        // 股本股东
        gbgdF10Unit = (F10UnitView) findViewByIdSafe(R.id.gbgd_wrapper);
        // 行业对比
        hydbF10Unit = (F10UnitView) findViewByIdSafe(R.id.hydb_wrapper);
        // 分红配送
        fhpsF10Unit = (F10UnitView) findViewByIdSafe(R.id.fhps_wrapper);

        // The chart rows are inflated into this container later by renderComparisonRows.
        industryChartWrapper = (ViewGroup) findViewByIdSafe(R.id.hydb_chart_wrapper);
        industryIndicatorSwitchBtn = (SNBTabSwitchButtonGroup) findViewByIdSafe(R.id.hydb_switch_button);

        // The trading-data row is not an F10UnitView, so it gets its own click handler that opens
        // F10PageFragment titled with the stock name.
        findViewByIdSafe(R.id.jysj_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                F10PageFragment.start(getContext(), stockQuote.symbol, 3, stockQuote.name + "-" + "交易数据");
            }
        });
        industryIndicatorSwitchBtn.setOnSwitchButtonClickListener(this);

        // Only four sections report title clicks; the main-indicators section has no listener, so
        // its title never reaches onTitleClick.
        gszlF10Unit.setOnF10UnitTitleClickListener(this);
        gbgdF10Unit.setOnF10UnitTitleClickListener(this);
        hydbF10Unit.setOnF10UnitTitleClickListener(this);
        fhpsF10Unit.setOnF10UnitTitleClickListener(this);

        hydbF10Unit.init();

        // 初始化静态配置项
        ThreadUtils.BackgroundScheduler.schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                // Runs the asset read off the main thread; loadLocalConfig posts the view work
                // back to the main thread itself.
                loadLocalConfig();
            }
        });
    }


    /**
     * F10 配置项
     */
    private void loadLocalConfig() {

        // Reads on whichever thread called loadLocalConfig; only the parsed result touches views,
        // inside the main-thread task below.
        final String config = AssetUtils.readAsset("f10_home_config.json");

        ThreadUtils.MainThreadScheduler.schedule(new rx.functions.Action0() {
            @Override
            public void call() {

                // With an empty config no request is made and the loading view stays shown.
                if (!TextUtils.isEmpty(config)) {

                    try {

                        JSONObject configData = new JSONObject(config);

                        // getString throws if a key is missing; the catch below then skips
                        // requestF10Data, so every section needs its config before data is
                        // fetched.
                        zyzbF10Unit.setConfig("main_indicators", configData.getString("main_indicators"));
                        gszlF10Unit.setConfig("company_info", configData.getString("company_info"));
                        gbgdF10Unit.setConfig("share_info", configData.getString("share_info"));
                        hydbF10Unit.setConfig("industry_list", configData.getString("industry_list"));
                        fhpsF10Unit.setConfig("bonus_list", configData.getString("bonus_list"));

                        // 配置添加完毕后拉取数据
                        requestF10Data();

                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            }
        });
    }


    private void requestF10Data() {

        ApiManager.peekInstance();
        ApiManager.getHttpClient().fetchF10Data(stockQuote.symbol, new HttpCallback<JsonObject>() {

            @Override
            public void onFailure(SNBFClientException e) {
                // On failure the error is shown and the loading view hidden, but f10HsTabWrapper
                // stays hidden, so the sections never appear.
                ToastUtils.showError(e);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(JsonObject response) {

                loadingView.setVisibility(View.GONE);

                // 主要指标
                zyzbF10Unit.setData(response);

                // 公司资料
                gszlF10Unit.setData(response);

                // 股本股东
                gbgdF10Unit.setData(response);

                // 行业对比
                hydbF10Unit.setData(response);

                // 分红配送
                fhpsF10Unit.setData(formatBonusList(response));

                // The section wrapper becomes visible only after a successful response.
                f10HsTabWrapper.setVisibility(View.VISIBLE);

                //行业对比　图表数据
                industryData = response.getAsJsonObject("industry_list");
                // Uses the switch's current index, so an indicator picked before the response
                // arrived is still honoured; a missing industry_list leaves industryData null and
                // skips the chart.
                loadIndustryComparison(industryIndicatorSwitchBtn.getCurrnetItem());
            }

        });
    }


    /**
     * Edits each bonus item in place, appending "年报" to bonusyear and passing exrightdate through
     * DateUtils.formatDate, then returns the same object. A missing or JSON-null bonus_list leaves
     * it unchanged. Each item must carry both fields as strings.
     */
    private JsonObject formatBonusList(JsonObject source) {

        if (source.has("bonus_list") && !source.get("bonus_list").isJsonNull()) {
            JsonArray data = source.getAsJsonArray("bonus_list");

            for (int i = 0; i < data.size(); i++) {

                JsonObject item = data.get(i).getAsJsonObject();

                item.add("bonusyear", new JsonPrimitive(item.get("bonusyear").getAsString() + "年报"));
                item.add("exrightdate", new JsonPrimitive(DateUtils.formatDate(item.get("exrightdate").getAsString())));
            }

            return source;
        }

        return source;
    }


    /**
     * 《行业对比》　加载比较数据
     *
     * @param type 每股收益 basiceps_list 0
     *             净利润 netprofit_list 1
     *             营业收入 mainbusiincome_list 2
     */
    private void loadIndustryComparison(final int type) {

        if (industryData == null) {
            return;
        }

        // Parsing runs on a background thread and view updates on the main thread.
        ThreadUtils.BackgroundScheduler.schedule(new rx.functions.Action0() {
            @Override
            public void call() {


                final List<ComparisonItem> data = buildComparisonList(type);

                ThreadUtils.MainThreadScheduler.schedule(new rx.functions.Action0() {
                    @Override
                    public void call() {

                        // The list is empty only when type is outside 0 to 2 or parsing threw,
                        // because a successful build always adds the average row. The whole
                        // comparison section is then hidden, and rendering an empty list removes
                        // every existing row.
                        if (data.size() == 0) {
                            hydbF10Unit.setVisibility(View.GONE);
                            industryChartWrapper.setVisibility(View.GONE);
                            industryIndicatorSwitchBtn.setVisibility(View.GONE);
                        }

                        renderComparisonRows(data);
                    }
                });
            }
        });
    }


    /**
     * 构建比较数据模型
     */
    private List<ComparisonItem> buildComparisonList(int type) {

        List<ComparisonItem> comparisonList = new ArrayList<>();

        try {
            // Each index selects the JSON list key and the per-company value key.
            switch (type) {
                case 0:
                    comparisonList = buildComparisonItems("basiceps_list", "basiceps");
                    break;
                case 1:
                    comparisonList = buildComparisonItems("netprofit_list", "netprofit");
                    break;

                case 2:
                    comparisonList = buildComparisonItems("mainbusiincome_list", "mainbusiincome");
                    break;
            }

        } catch (Exception e) {
            // On any parse failure comparisonList is still the empty list created above, which
            // makes the caller hide the section.
            Logger.error(e);
        }

        return comparisonList;
    }


    private List<ComparisonItem> buildComparisonItems(String ListKey, String valueKey) {

        List<ComparisonItem> comparisonList = new ArrayList<>();

        // industryData must hold an "avg" object and, under ListKey, an object whose keys are rank
        // numbers.
        JsonObject avgObj = industryData.getAsJsonObject("avg");
        float maxValue = 0;

        for (Map.Entry<String, JsonElement> entry : industryData.get(ListKey).getAsJsonObject().entrySet()) {
            String rank = entry.getKey(); // 名次
            JsonObject item = entry.getValue().getAsJsonObject();

            ComparisonItem comparisonItem = new ComparisonItem();
            //名次格式(01 , 15..)
            comparisonItem.rankText = String.format("%02d", Integer.parseInt(rank));
            comparisonItem.name = JsonUtils.getString(item, "name");
            comparisonItem.value = JsonUtils.getDouble(item, valueKey);

            // The maximum covers companies here; the average is added to it after the loop, so no
            // ratio exceeds 1.
            if (Math.abs(comparisonItem.value) > maxValue) {
                maxValue = (float) Math.abs(comparisonItem.value);
            }

            comparisonList.add(comparisonItem);
        }

        // 添加行业平均
        float avgValue = avgObj.get(valueKey).getAsFloat();
        if (Math.abs(avgValue) > maxValue) {
            maxValue = Math.abs(avgValue);
        }

        ComparisonItem industryAvgItem = new ComparisonItem();
        industryAvgItem.isIndustryAverage = true;
        industryAvgItem.value = avgValue;
        industryAvgItem.name = "行业平均";

        // The average row is always at index 0, so row 0 of the chart is the average.
        comparisonList.add(0, industryAvgItem); // 置于首位

        // 计算比率值
        computeRatios(comparisonList, maxValue);

        return comparisonList;
    }


    private void renderComparisonRows(List<ComparisonItem> comparisonList) {
        // Existing rows are reused by index, so switching indicators rewrites views instead of
        // inflating them again.
        boolean isListEmpty = industryChartWrapper.getChildCount() == 0;

        for (int idx = 0; idx < comparisonList.size(); idx++) {

            final ComparisonItem comparisonItem = comparisonList.get(idx);
            View viewItem;

            // Inflates a row only where no child exists at this index yet.
            if (isListEmpty || industryChartWrapper.getChildAt(idx) == null) {
                viewItem = LayoutInflater.from(getContext()).inflate(R.layout.stock_list_item_industry_comparison, null, false);
                industryChartWrapper.addView(viewItem);

            } else {
                viewItem = industryChartWrapper.getChildAt(idx);
            }

            TextView nameGroup = (TextView) viewItem.findViewById(R.id.rank);
            TextView stockName = (TextView) viewItem.findViewById(R.id.stock_name);
            View ratioView = viewItem.findViewById(R.id.ratio_view);
            TextView companyNum = (TextView) viewItem.findViewById(R.id.value);

            stockName.setText(comparisonItem.name);
            companyNum.setText(comparisonItem.valueText);

            // 比例更新
            ViewGroup.LayoutParams layoutParams = ratioView.getLayoutParams();
            // Bar width is the configured full width times the ratio; for example, 200 px at ratio
            // 0.25 gives 50 px.
            layoutParams.width = (int) (DisplayUtils.getDimension(getHostApplication(), R.dimen.industry_comparison_ratio_view_width) * comparisonItem.ratio);
            ratioView.setLayoutParams(layoutParams);

            // 若当前数据是此股 -> 红色
            if (TextUtils.equals(stockQuote.name, comparisonItem.name)) {
                ratioView.setBackgroundColor(DrawableUtils.getColor(getHostApplication(), R.color.primary_red));

            } else if (comparisonItem.value <= 0) {
                // 灰色
                ratioView.setBackgroundColor(ResourceUtils.resolveThemeColor(R.attr.attr_primary_gray, getHostApplication().getTheme()));

            } else {
                // 蓝色
                ratioView.setBackgroundColor(DrawableUtils.getColor(getHostApplication(), R.color.primary_blue));
            }

            // 若是行业平均 -> 黄色
            if (comparisonItem.isIndustryAverage) {
                // The average row ignores the colours above: it is always yellow and its rank is
                // hidden, since it has no rank text.
                nameGroup.setVisibility(View.INVISIBLE);
                ratioView.setBackgroundColor(DrawableUtils.getColor(getHostApplication(), R.color.primary_yellow));

            } else {
                nameGroup.setText(String.valueOf(comparisonItem.rankText));
            }
        }

        // Drops rows left over from a longer earlier list, for example 11 children for a new
        // 8-item list loses the last 3.
        if (industryChartWrapper.getChildCount() > comparisonList.size()) {
            industryChartWrapper.removeViews(comparisonList.size(), industryChartWrapper.getChildCount() - comparisonList.size());
        }
    }


    /**
     * 计算比率
     *
     * @param maxValue        当前组内最大值
     */
    private void computeRatios(List<ComparisonItem> comparisonItems, float maxValue) {

        for (ComparisonItem item : comparisonItems) {
            // Every item, the average included, gets its value formatted with "元" appended.
            item.valueText = NumberFormatUtil.format(item.value) + "元";
            // Ratio is |value| / maxValue. If all values are 0, maxValue is 0 and a zero
            // value gives NaN, which the int cast in renderComparisonRows turns into width 0.
            item.ratio = (float) Math.abs(item.value / maxValue);
        }
    }

    // 行业对比的数据类型
    private static class ComparisonItem {

        /**
         * Set only for company rows; the average row leaves it null.
         */
        String rankText;
        String name;
        double value;
        float ratio;
        boolean isIndustryAverage;
        String valueText;

        public ComparisonItem() {
        }
    }


    @Override
    public void onPageSelected() {
    }


    @Override
    public void onPageUnselected() {
    }


    private void setupTabVisibility() {

        // HK and DJ are checked first, so a DJ quote shows the hk_f10 block even if its type is US
        // or OC.
        if (StockTypeUtils.isHkStock(marketType) || isDJExchange) {
            findViewByIdSafe(R.id.hk_f10).setVisibility(View.VISIBLE);

        } else if (StockTypeUtils.isUsStock(marketType)) {
            findViewByIdSafe(R.id.us_f10).setVisibility(View.VISIBLE);

        } else if (StockTypeUtils.isOcStock(marketType)) {
            findViewByIdSafe(R.id.oc_f10).setVisibility(View.VISIBLE);
        }

        setupLinks(marketType);
    }


    // 非 A 股 的 f10 各个模块链接
    private void setupLinks(int mType) {

        // Markets outside this test get no link handlers.
        if (StockTypeUtils.isUsStock(mType) || StockTypeUtils.isHkStock(mType)
                || StockTypeUtils.isOcStock(mType) || isDJExchange || mType == 80) {

            ViewGroup f10WrapperGroup = (ViewGroup) findViewByIdSafe(R.id.us_f10);

            // The wrapper starts as us_f10 and is overridden in order: hk_f10 for HK or DJ, then
            // oc_f10 for OC below.
            if (StockTypeUtils.isHkStock(mType) || isDJExchange) {
                f10WrapperGroup = (ViewGroup) findViewByIdSafe(R.id.hk_f10);
            }

            String symbol = stockQuote.symbol;

            // 添加 f10 获取各个链接
            String[] uris = {
                    // 基本资料
                    String.format("%s/S/%s/info", "https://quotes.example", symbol),
                    // 分红送配
                    String.format("%s/S/%s/dividends", "https://quotes.example", symbol),
                    // 利润表
                    String.format("%s/S/%s/income", "https://quotes.example", symbol),
                    // 资产负债表
                    String.format("%s/S/%s/balance", "https://quotes.example", symbol),
                    // 现金流量表
                    String.format("%s/S/%s/cash", "https://quotes.example", symbol),
                    // 主要财务数据
                    String.format("%s/S/%s/keyratios", "https://quotes.example", symbol),
            };


            // OC quotes replace both the wrapper and the link list, which has five entries instead
            // of six.
            if (StockTypeUtils.isOcStock(mType)) {
                f10WrapperGroup = (ViewGroup) findViewByIdSafe(R.id.oc_f10);
                uris = new String[]{
                        // 公司简介
                        String.format("%s/S/%s/gsjj", "https://quotes.example", symbol),
                        // 主要财务数据
                        String.format("%s/S/%s/zycwzb", "https://quotes.example", symbol),
                        // 综合损益表
                        String.format("%s/S/%s/gslrb", "https://quotes.example", symbol),
                        // 资产负债表
                        String.format("%s/S/%s/zcfzb", "https://quotes.example", symbol),
                        // 现金流量表
                        String.format("%s/S/%s/xjllb", "https://quotes.example", symbol)
                };
            }

            // Child i is bound to uris[i] by position; children past the end of the array get an
            // empty link.
            for (int idx = 0; idx < f10WrapperGroup.getChildCount(); idx++) {
                View item = f10WrapperGroup.getChildAt(idx);
                final String link = idx < uris.length ? uris[idx] : "";
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UrlRouter.open(link, getContext());
                    }
                });
            }

        }

    }


    @Override
    public void onSwitchButtonClick(String title, int selectIndex) {

        // The button index is passed as the indicator type, so buttons must be ordered to match
        // the switch in buildComparisonList.
        loadIndustryComparison(selectIndex);
        TrackEvent stockDetailF10Click = new TrackEvent(1600, 40);
        stockDetailF10Click.addProperty("tab_name", title);
        EventTracker.track(stockDetailF10Click);
    }


    @Override
    public void onTitleClick(final String title) {

        // Shared title of the stock name, a dash and the section title, used by the table screens.
        String fullName = stockQuote.name + "-" + title;

        if (TextUtils.equals(title, "公司资料")) {
            F10TableFragment.start(getHostApplication(), stockQuote.symbol, 0, fullName);

        } else if (TextUtils.equals(title, "股本股东")) {
            Bundle args = new Bundle();
            args.putParcelable("extra_stock", stockQuote);
            getHostApplication().startActivity(SingleFragmentActivity.createIntent(getHostApplication(), ShareholderFragment.class, args));

        } else if (TextUtils.equals(title, "行业对比")) {
            Bundle args = new Bundle();
            // The industry code is added only when the response carried a non-empty level3code.
            if (!JsonUtils.isEmpty(industryData, "level3code")) {
                args.putString("extra_industry_code", JsonUtils.getString(industryData, "level3code"));
            }
            args.putParcelable("extra_stock", stockQuote);
            getHostApplication().startActivity(SingleFragmentActivity.createIntent(getHostApplication(), IndustryComparisonFragment.class, args));

        } else if (TextUtils.equals(title, "分红送配")) {
            F10TableFragment.start(getHostApplication(), stockQuote.symbol, 1, fullName);
        }

        // Tracked for every title click, including titles that match none of the branches above.
        TrackEvent stockDetailF10EntranceClick = new TrackEvent(1600, 39);
        stockDetailF10EntranceClick.addProperty("bar_name", title);
        EventTracker.track(stockDetailF10EntranceClick);
    }

}
