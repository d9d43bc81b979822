/*
 * Feeds a ViewPager with one bar-chart page per entry of a map from board-type key to a list of
 * industry items, with one bar per item sized by its insuboutl value. update stores the map,
 * substitutes three placeholder lists when it is null or empty, rebuilds the page key order and
 * asks the pager to recreate every page. instantiateItem turns a position into a key, sets the
 * title and hands that key's list to setChart, which builds and styles the chart. The key is also
 * stored as the view tag, so the title and bar click handlers can find the board type and list
 * later.
 */
package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.stock.fragment.IndustryListFragment;
import com.sollenex.android.stock.model.IndustryInStock;
import com.sollenex.android.stock.model.IndustryItem;
import com.sollenex.color.StockColorHelper;
import com.sollenex.chart.data.BarData;
import com.sollenex.chart.data.BarDataSet;
import com.sollenex.chart.data.BarItem;
import com.sollenex.chart.formatter.AxisValueFormatter;
import com.sollenex.chart.view.SimpleBarChart;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 行情-首页-三个横向滑动图表 实现 {@see: SimpleBarChart}
 */
public class QuoteCenterIndustryChartAdapter extends PagerAdapter{

    /**
     * Board-type key to the items drawn on that page. It is the caller's map unless checkData
     * replaced it, and the page count follows its size.
     */
    private Map<String, List<IndustryItem>> datas;
    /**
     * Page titles by board type. instantiateItem also uses membership here to decide whether a key
     * at a position is usable.
     */
    private Map<String, String> titles = new HashMap<String, String>();
    /**
     * Board names by type, sent only as the board_type tracking property.
     */
    private Map<String, String> plateNames = new HashMap<String, String>();
    /**
     * Page order. analysisKeys rebuilds it on every update.
     */
    private List<String> keys  = new ArrayList<String>();
    private int barWidth;
    /**
     * Static, so the 500 ms tap throttle is shared by every adapter instance, not kept per chart.
     */
    private static long lastClickTime;
    private Context context;

    public QuoteCenterIndustryChartAdapter(Map<String, List<IndustryItem>> datas) {
        // initView runs first so titles and barWidth are ready before update triggers any page to
        // be built.
        initView();
        update(datas);
    }

    private void initView() {
        titles.put("SW2014", "行业主力净流入(亿)");
        titles.put("0003", "概念主力净流入(亿)");
        titles.put("AREA", "地区主力净流入(亿)");
        plateNames.put("SW2014", "行业板块");
        plateNames.put("0003", "概念板块");
        plateNames.put("AREA", "地区板块");

        Context context = AppEngine.getInstance().getContext();

        // Twice 12dp of padding. For example, on a 1080px-wide screen at density 3 this is 72px,
        // groupWidth is 1080 - 72 - 40 = 968, and barWidth is 968 / 11 = 88px.
        int horizontalPadding = (int)(2 * DisplayUtils.dpToPx(context, 12));
        int barGroupNum = 11;
        int minSpaceSum = 40;
        int groupWidth = DisplayUtils.getScreenWidth(context) - horizontalPadding - minSpaceSum;
        // Integer division floors the result, and the same width is later used for both the bar
        // width and the bar space.
        barWidth = groupWidth / barGroupNum;
    }

    public void update(Map<String, List<IndustryItem>> datas) {
        this.datas  = datas;
        // checkData must run before analysisKeys, which iterates datas and would fail on a null
        // map.
        checkData();
        analysisKeys();
        // Together with getItemPosition returning POSITION_NONE, this makes the pager drop and
        // rebuild all pages with the new data.
        notifyDataSetChanged();
    }

    private void analysisKeys() {
        Set<Map.Entry<String, List<IndustryItem>>> entries = datas.entrySet();
        keys.clear();
        for (Map.Entry<String, List<IndustryItem>> entry: entries) {
            String key = entry.getKey();
            keys.add(key);
        }
        // Each present fixed key is moved to the front in turn, so the last one moved ends first.
        // For example, keys [AREA, X, SW2014] become [AREA, X, SW2014], then (0003 absent) stay
        // the same, then become [SW2014, AREA, X].
        String[] fixedOrder = {"AREA", "0003", "SW2014"};
        for (String fixedKey : fixedOrder) {
            if (keys.remove(fixedKey)) {
                keys.add(0, fixedKey);
            }
        }
    }

    private void checkData() {
        // A non-empty map is kept as given. Only null or empty input is replaced, with an
        // insertion-ordered map.
        if (datas == null || datas.size() == 0) {
            datas =  new LinkedHashMap<>();
        } else {
            // 有数据直接渲染
            return;
        }
        // 没数据的话就构造 个空的图表 出来
        List<IndustryItem> emptyData  = createEmptyData();
        // All three keys share one list instance of six blank items, so all three placeholder
        // pages draw the same empty bars.
        datas.put("SW2014", emptyData);
        datas.put("0003", emptyData);
        datas.put("AREA", emptyData);
    }

    private List<IndustryItem> createEmptyData() {
        List<IndustryItem> items = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            IndustryItem item = new IndustryItem();
            // Empty names keep placeholder bars unlabeled and make the bar click handler return
            // before opening anything.
            item.setIndName("");
            items.add(item);
        }
        return items;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated root view itself as the page key object.
        return o == view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed so notifyDataSetChanged always recreates them instead of
        // keeping stale charts.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object!=null) {
            container.removeView((View) object);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View rootView = LayoutInflater.from(container.getContext()).inflate(R.layout.stock_rank_industry_chart_item, container, false);
        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        SimpleBarChart chart = (SimpleBarChart) rootView.findViewById(R.id.chartView);
        String key = "";
        // Pages follow the fixed key order no matter what order the map has, skipping keys the map
        // lacks. Any later position gets the key "", finds no data, and shows an empty chart.
        if (position < keys.size() && titles.containsKey(keys.get(position))) {
            key = keys.get(position);
        }
        // With key "" this lookup normally finds nothing, and setChart then returns early, leaving
        // the chart unpopulated.
        final List<IndustryItem> data = datas.get(key);
        final String type = key;

        titleView.setText(titles.get(key));
        setChart(chart, data);
        // The bar click listener reads this tag back to find which list the tapped bar came from.
        chart.setTag(type);

        View titleWrapper = rootView.findViewById(R.id.title_wrapper);
        titleWrapper.setTag(type);
        titleWrapper.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Bundle arg = new Bundle();
                arg.putString("arg_page_type", type);
                // The list screen opens for this board type with ordering set to insuboutl.
                arg.putString("arg_order_by", "insuboutl");
                v.getContext().startActivity(SingleFragmentActivity.createIntent(v.getContext(), IndustryListFragment.class, arg));
                TrackEvent event = new TrackEvent(2800, 37);
                event.addProperty("board_type", plateNames.get(type));
                EventTracker.track(event);
            }
        });
        container.addView(rootView);
        return rootView;
    }

    private void setChart(SimpleBarChart chartView, List<IndustryItem> items) {
        // Null or empty lists leave the chart without data or styling.
        if(items == null || items.size() == 0) return;
        List<BarItem> barItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            IndustryItem item = items.get(i);
            Double insuboutl = item.getInsuboutl();
            if (insuboutl == null) {
                // Missing values are drawn as zero-height bars instead of being skipped, so bar
                // positions stay aligned with list indices.
                insuboutl = 0.0;
            }
            BarItem barItem = new BarItem(item.getIndName(), insuboutl.floatValue());
            barItems.add(barItem);
        }

        BarDataSet dataSet = new BarDataSet("", barItems);
        // Fixed sample values of +1 and -1 select the up and down colors used for positive and
        // negative bars.
        dataSet.setPositiveColor(StockColorHelper.getInstance().getColor(1.0));
        dataSet.setNegativeColor(StockColorHelper.getInstance().getColor(-1.0));

        List<BarDataSet> dataSets = new ArrayList<>();
        dataSets.add(dataSet);

        BarData data = new BarData(dataSets);

        chartView.setData(data);
        chartView.notifyDataChanged();
        chartView.getLegend().disable();
        // One X grid line per bar.
        chartView.getXGrid().setLineCount(dataSet.getItems().size());
        chartView.getXGrid().setStartPadding(0.0F);
        chartView.getXGrid().setEndPadding(0.0F);

        chartView.getXLabel().setTopSpacing(15);
        chartView.getXLabel().setBottomSpacing(5);
        chartView.getXLabel()
                .getPaint()
                .setTextSize(
                        DisplayUtils.dpToPx(
                                chartView.getContext(),
                                12
                            )
                );

        // 设置barSPace
        chartView.setBarSpace(barWidth);
        // 设置groupSpace
        chartView.setGroupSpace(0);
        chartView.setMaxXLabelTextLength(4);
        // 正负值时user是否需要颠倒width和color
        chartView.setReverseDrawing(true);
        chartView.applyStyle();
        chartView.setDrawValueText(true);

        // These theme lookups cast the chart's context to Activity, so the pager must be hosted by
        // views created from an Activity context.
        chartView.setLabelTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level1_color, (Activity) chartView.getContext()));
        chartView.setValueTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level3_color, (Activity) chartView.getContext()));
        chartView.setBarWidth(barWidth);
        chartView.setZeroLineColor(ResourceUtils.getThemeColor(R.attr.attr_line, (Activity) chartView.getContext()));

        //屏蔽y轴的默认文字
        chartView.getYLabel().setValueFormatter(new AxisValueFormatter() {
            @Override
            public String format(float v) {
                // Blanks every Y-axis label, so only the per-bar value text shows numbers.
                return "";
            }
        });
        // 定制数字标签显示，
        chartView.setSimpleBarChartValueTextFormatter(new SimpleBarChart.ValueTextFormatter() {
            @Override
            public String format(float v) {
                // Scales the raw value down by 10^8 and keeps two decimals, then trims trailing
                // zeros and a bare point. For example, 150000000 gives "1.50" then "1.5" (stops at
                // 5), and 200000000 gives "2.00", "2.0", "2." then "2".
                String result = String.format("%.2f", v / 100000000);
                while (result.endsWith(".") || result.endsWith("0")) {
                    boolean needBreak = result.endsWith(".");
                    result = result.substring(0, result.length() - 1);
                    // Stopping right after removing the point keeps zeros that belong to the
                    // integer part, for example "10." becomes "10", not "1".
                    if (needBreak) {
                        break;
                    }
                }
                return result;
            }
        });
        chartView.setOnBarClickListener(new SimpleBarChart.OnBarClickListener() {
            @Override
            public void onBarClick(SimpleBarChart chart, int groupPosition) {
                // Checked first, so even ignored taps refresh the shared timestamp.
                if (isFastDoubleClick()) {
                    return;
                }
                if (groupPosition == -1) {
                    return;
                }
                String tag = (String) chart.getTag();
                // groupPosition indexes the list in its original order.
                IndustryItem industry = datas.get(tag).get(groupPosition);
                if(TextUtils.isEmpty(industry.getIndName())){
                    return;
                }

                ArrayList<Stock> stockList =new ArrayList<>();
                for(int i=0;i<datas.get(tag).size();i++){
                    IndustryItem temp = datas.get(tag).get(i);
                    //目前得到的列表的顺序与pager里面需要插入的 stockList顺序相反 所以需要倒叙添加
                    stockList.add(0,new Stock(temp.getIndName(),temp.getIndCode()));
                }

                context = chart.getContext();
                // Since the list was built reversed, item i sits at size-1-i. For example, with
                // six items, tapping bar 1 opens the list at index 4, which is that same item.
                context.startActivity(IntentHelper.buildStockListIntent(context, stockList, stockList.size() - 1 - groupPosition));
                TrackEvent event = new TrackEvent(2800, 38);
                event.addProperty("board_type", plateNames.get(tag));
                event.addProperty("board_name", industry.getIndName());
                EventTracker.track(event);
            }
        });
        chartView.postInvalidate();
    }

    /**
     * Copies name, class and code, and fills the numeric fields with 1.0 and the top-stock strings
     * with empty text.
     */
    private IndustryInStock createIndustry (IndustryItem item) {
        IndustryInStock result = new IndustryInStock();
        result.setName(item.getIndName());
        result.setIndClass(item.getIndClass());
        result.setCode(item.getIndCode());
        result.setPercent(1.0);
        result.setTopStockPercent(1.0);
        result.setTopStockCurrent(1.0);
        result.setTopStockSymbol("");
        result.setTopStockName("");
        return result;
    }

    public static boolean isFastDoubleClick() {
        Boolean result = false;
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Taps within 500 ms of the previous one, inclusive, count as double taps. The time is
        // stored either way, so a steady stream of fast taps stays blocked.
        if (timeD <= 500) {
            result = true;
        }
        lastClickTime = time;
        return result;
    }
}
