/*
 * Shows plate rankings (industries, concepts or regions) as one or more pager tabs, each a
 * pull-to-refresh table with a fixed header row and a fixed name column. loadIndustryData requests
 * a tab's list with that tab's current sort. IndustryListCallback parses the reply on a background
 * thread, then on the main thread ends the tab's refresh and hands the rows to the tab's
 * IndustryTableAdapter. The sortFields and sortOrders maps, indexed by tab position, are shared by
 * the request, the header arrows and the header click handlers. onCreate must fill the tab and
 * column arrays before onViewCreated builds the pager, and onDestroyView cancels the pending
 * delayed refresh and the 15-second poll.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.Logger;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.StockUtils;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.widget.SNBTipsView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshTableFixHeaderView;
import com.sollenex.android.commonui.widget.NonSwipeableViewPager;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.StockRankMoreTableActivity;
import com.sollenex.android.stock.adapter.SampleTableAdapter;
import com.sollenex.android.stock.model.IndustryInStock;
import com.sollenex.android.stock.model.IndustryItem;
import com.sollenex.android.stock.model.IndustryPlateBean;
import com.sollenex.android.stock.view.TableFixHeaders;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.classes.AppBaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action0;

public class QuotesCenterIndustryListFragment extends AppBaseFragment {
    /**
     * Plate key taken from the arguments; it picks the tab set, the tab shown first, the activity
     * title and the column width scheme.
     */
    private String pageType;
    /**
     * Initial sort field and direction, copied into every tab's entry in sortFields and sortOrders
     * in onCreate.
     */
    private String orderBy;
    private String order;

    /**
     * Tab labels, one per tab, in the same order as pageKeys; pageKeys values are sent as the
     * plate key of each request.
     */
    private String[] titles;
    private String[] pageKeys;
    /**
     * columnKeys has one entry more than columnTitles: index 0 is "name" for the fixed first
     * column (table column -1), so table column c reads columnKeys[c + 1], while its header text
     * is columnTitles[c].
     */
    private String[] columnTitles;
    private String[] columnKeys;
    private List<String> columnKeyList;
    /**
     * Table adapters keyed by page key, not position; they live on when a page view is rebuilt, so
     * loaded rows survive re-instantiation.
     */
    private Map<String, IndustryTableAdapter> adapters = new HashMap<>();
    /**
     * Per-tab sort state keyed by tab position; loadIndustryData reads it for each request and
     * header clicks overwrite it.
     */
    private Map<Integer, String> sortFields = new HashMap<>();
    private Map<Integer, String> sortOrders = new HashMap<>();
    /**
     * Set by each instantiateItem call, so it holds the most recently created page view, which
     * need not be the visible one.
     */
    private PullToRefreshTableFixHeaderView currentPageView;
    private int pageCount;
    private ViewPagerAdapter pagerAdapter;
    private int rowHeight; //行高
    private int headerHeight;//头高
    /**
     * Widths computed once in onViewCreated from the screen width; getWidth hands them to the
     * table by column.
     */
    private int firstColumnWidth;
    private int secondColumnWidth;
    private int columnWidth;
    private NonSwipeableViewPager viewPager;
    private TabPageIndicator tabIndicator;
    /**
     * Runs the delayed first refresh and the 15-second poll; all of its callbacks are removed in
     * onDestroyView.
     */
    private Handler handler = new Handler();
    private StockColorHelper colorProvider;
    private SNBTipsView tipsView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; each lookup falls back to the field's current
        // value, which is still null at this point.
        pageType = getArguments().getString("arg_page_type", pageType);
        orderBy = getArguments().getString("arg_order_by", orderBy);
        order = getArguments().getString("arg_order", order);
        pageCount = 3;
        // Keys in one case group share a tab set, so any of them opens the same tabs;
        // onViewCreated later selects the tab whose key equals pageType. Only the first group has
        // the "insuboutl" column, which is why its columnTitles starts with an extra title.
        switch (pageType) {
            case "SW2014":
            case "0003":
            case "AREA":
                titles = new String[] {"行业", "概念", "地区"};
                pageKeys = new String[] {"SW2014", "0003", "AREA"};
                columnTitles = new String[] {"主力净流入", "涨跌幅", "领涨股", "涨跌家数", "换手率", "5日涨幅", "涨速", "量比"};
                columnKeys = new String[] {"name", "insuboutl", "percent", "top_stock_name", "rise_count", "turnover_rate", "percent5d", "percent5m", "volume_ratio"};
                pageCount = 3;
                break;
            case "GICS":
            case "0004":
                titles = new String[] {"行业", "概念"};
                pageKeys = new String[] {"GICS", "0004"};
                columnTitles = new String[] {"涨跌幅", "领涨股", "涨跌家数", "换手率", "5日涨幅", "涨速", "量比"};
                columnKeys = new String[] {"name", "percent", "top_stock_name", "rise_count", "turnover_rate", "percent5d", "percent5m", "volume_ratio"};
                pageCount = 2;
                break;
            case "HS":
                titles = new String[] {"行业"};
                pageKeys = new String[] {"HS"};
                columnTitles = new String[] {"涨跌幅", "领涨股", "涨跌家数", "换手率", "5日涨幅", "涨速", "量比"};
                columnKeys = new String[] {"name", "percent", "top_stock_name", "rise_count", "turnover_rate", "percent5d", "percent5m", "volume_ratio"};
                pageCount = 1;
                break;
        }
        // Every tab starts from the same sort; after this each tab's sort changes independently
        // through header clicks.
        for (int i = 0; i < pageCount; i++) {
            sortFields.put(i, orderBy);
            sortOrders.put(i, order);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_quote_center_industry_list, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((AppBaseActivity) getActivity()).resetActionBarBackground();
        switch (pageType) {
            case "SW2014":
            case "0003":
            case "AREA":
                setActivityTitle(getString(R.string.quote_center_hs_plate_title));
                break;
            case "GICS":
            case "0004":
                setActivityTitle(getString(R.string.quote_center_us_plate_title));
                break;
            case "HS":
                setActivityTitle(getString(R.string.quote_center_hk_plate_title));
                break;
        }
        int pageWidth = DisplayUtils.getScreenWidth(getContext());
        // Two width schemes. For GICS, 0004 and HS with a 1080 px screen: columnWidth = (1080 -
        // (216 + 40)) / 3 = 274, secondColumnWidth = (1080 - 274) / 2 = 403, and firstColumnWidth
        // matches it, so name, column 0 and column 1 sum to 1080. For the other set:
        // firstColumnWidth = 270 + 40 = 310 and columnWidth = (1080 - 310) / 3 = 256, so the name
        // column plus three data columns span the screen and the rest lie past its edge.
        if (!"SW2014".equals(pageType)
                && !"0003".equals(pageType)
                && !"AREA".equals(pageType)) {
            columnWidth = (pageWidth - (pageWidth / 5 + 40)) / 3;
            secondColumnWidth = (pageWidth - columnWidth) / 2;
            firstColumnWidth = secondColumnWidth;
        } else {
            firstColumnWidth = pageWidth / 4 + 40;
            columnWidth = (pageWidth - firstColumnWidth) / 3;
        }
        // Body rows are 50 dp and the header row 40 dp, converted to pixels for getHeight.
        rowHeight = (int) DisplayUtils.dipToPx(getActivity(), 50);
        headerHeight = (int) DisplayUtils.dipToPx(getActivity(), 40);
        // Fixed-size list view over columnKeys.
        columnKeyList = Arrays.asList(columnKeys);
        // Shared color helper used by the cell renderers for value-dependent text colors.
        colorProvider = StockColorHelper.getInstance();
        viewPager = (NonSwipeableViewPager) view.findViewById(R.id.view_pager);
        tabIndicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        pagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        // With a single tab (HS) the indicator strip is hidden; showTips then anchors its tip to
        // the pager instead.
        if (pageCount > 1) {
            tabIndicator.setVisibility(View.VISIBLE);
        } else {
            tabIndicator.setVisibility(View.GONE);
        }
        // Opens on the tab whose key equals pageType, e.g. "0003" selects position 1 of the first
        // tab set.
        viewPager.setCurrentItem(Arrays.asList(pageKeys).indexOf(pageType));
        // The offscreen limit equals the tab count, so the pager keeps every tab's view alive and
        // pageViews holds an entry for each one once created.
        viewPager.setOffscreenPageLimit(titles.length);
        // autoRefresh looks the current page up in pageViews, which is filled only when
        // instantiateItem runs; the 300 ms delay lets the pager create that page first, otherwise
        // the call would find nothing and do nothing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pagerAdapter.autoRefresh();

            }
        }, 300);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switching to a tab that has no adapter yet or no rows starts a refresh on it;
                // tabs with data are left as they are.
                IndustryTableAdapter adapter = adapters.get(pageKeys[position]);
                if (adapter == null || adapter.getRowCount() == 0) {
                    pagerAdapter.autoRefresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts the 15-second poll of the visible tab; RefreshRunnable re-posts itself each time
        // it runs.
        handler.postDelayed(new RefreshRunnable(), 15 * 1000);

    }

    /**
     * Does nothing once the fragment is detached. The tips view is built on first use and reused,
     * and this runs after every successful load.
     */
    private void showTips() {
        if (getActivity() == null) {
            return;
        }
        if (tipsView == null) {
            int screenWidth = DisplayUtils.getScreenWidth(getActivity());
            int screenHeight = DisplayUtils.getScreenHeight(getActivity());
            // With the tab strip visible the tip hangs off it; otherwise it is placed from the
            // pager's window position with the row height passed along.
            if (tabIndicator.getVisibility() == View.VISIBLE) {
                tipsView = new SNBTipsView(getActivity(), "quote_center_plate_list_tips", "左右滑动可以查看更多数据")
                        .attachTo(tabIndicator, screenWidth / 4, screenHeight / 3);
            } else {
                int[] location = new int[2];
                viewPager.getLocationInWindow(location);
                tipsView = new SNBTipsView(getActivity(), "quote_center_plate_list_tips", "左右滑动可以查看更多数据")
                        .attachAt(location, rowHeight, screenWidth / 4, screenHeight / 3);
            }
        }
        tipsView.show();

    }

    /**
     * Polls the visible tab: page 1, replacing rows but keeping the scroll position so the user is
     * not thrown back to the top.
     */
    private class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            if (StockTypeUtils.shouldAutoRefresh()) {
                loadIndustryData(viewPager.getCurrentItem(), 1, true, true);
            }
            // Reposted even when the market says not to refresh, so polling resumes by itself
            // once refreshing is allowed again.
            handler.postDelayed(this, 15 * 1000);
        }
    }

    /**
     * Builds one request from the tab's key and its current sort entries. A page size of 1000 asks
     * for the whole list at once, so page is 1 in every call in this class. The callback captures
     * the key, not the position, and maps it back to a position when the reply arrives.
     */
    private void loadIndustryData(int pageIndex, int page, boolean replace, boolean keepPosition) {
        final String pageKey = pageKeys[pageIndex];
        final String order = sortOrders.get(pageIndex);
        final String orderBy = sortFields.get(pageIndex);
        ApiManager.peekInstance();
        ApiManager.getHttpClient().fetchIndustryList(page, 1000, pageKey, orderBy, order, null, new IndustryListCallback(pageKey, replace, keepPosition));

    }

    /**
     * Delivers one request's result to the tab it was made for; replaceItems chooses setItems over
     * addItems, and keepPosition is passed on to setItems.
     */
    private class IndustryListCallback extends ClientCallback<JsonObject> {

        private String pageKey;
        private boolean replaceItems;
        private boolean keepPosition;

        public IndustryListCallback(String pageKey, boolean replaceItems, boolean keepPosition) {
            super(QuotesCenterIndustryListFragment.this);
            this.pageKey = pageKey;
            this.replaceItems = replaceItems;
            this.keepPosition = keepPosition;
        }

        @Override
        public void onFailure(SNBFClientException exception) {
            // On failure the error is toasted and that tab's pull header is closed; its rows are
            // left unchanged.
            ToastUtils.showError(exception);
            pagerAdapter.refreshFinish(Arrays.asList(pageKeys).indexOf(pageKey));
        }

        @Override
        public void onSuccess(final JsonObject result) {
            // A null or JSON-null body returns early, before refreshFinish, so nothing on this
            // path closes the tab's pull header.
            if (result == null || result.isJsonNull()) {
                return;
            }
            // Parsing and item conversion run off the main thread; only the adapter update is
            // posted back to it.
            ThreadUtils.BACKGROUND.run(new Action0() {
                @Override
                public void call() {
                    List<IndustryItem> items = new ArrayList<>();
                    try {
                        // The Gson tree is written out as text, re-read with org.json to pull out
                        // "data", then that object is parsed by Gson into the bean. A missing
                        // "data" throws JSONException, which is logged, and the empty list still
                        // goes on, so a replacing load then clears the table.
                        JSONObject jsonObject = new JSONObject(String.valueOf(result));
                        JSONObject json = jsonObject.getJSONObject("data");
                        IndustryPlateBean industryPlateBean = new Gson().fromJson(String.valueOf(json), IndustryPlateBean.class);
                        if (industryPlateBean != null && industryPlateBean.getItems() != null) {
                            List<IndustryPlateBean.IndustryPlate> plateList = industryPlateBean.getItems();
                            for (int i = 0; i < plateList.size(); i++) {
                                items.add(StockUtils.toIndustryItem(plateList.get(i)));
                            }
                        }
                    } catch (JSONException e) {
                        Logger.INSTANCE.error(e);
                    }
                    // Adapter updates and view calls run on the main thread.
                    ThreadUtils.MAIN.run(new Action0() {
                        @Override
                        public void call() {
                            // The pull header is closed before the rows change; indexOf gives -1
                            // for an unknown key, which finds no page view and does nothing.
                            pagerAdapter.refreshFinish(Arrays.asList(pageKeys).indexOf(pageKey));
                            IndustryTableAdapter adapter = adapters.get(pageKey);
                            // The adapter exists only once its page has been instantiated; without
                            // it the parsed rows are dropped.
                            if (adapter != null) {
                                if (replaceItems) {
                                    adapter.setItems(items, keepPosition);
                                } else {
                                    adapter.addItems(items);
                                }
                            }
                            showTips();
                        }
                    });
                }
            });

        }
    }

    /**
     * Table model for one tab. Row -1 is the header row and column -1 the fixed name column; rows
     * are kept in reply order.
     */
    class IndustryTableAdapter extends SampleTableAdapter {
        /**
         * View types told apart by getItemViewType: negative rows are the header, all others body
         * rows.
         */
        private int TYPE_HEADER = 0; //标题
        private int TYPE_BODY = 1;

        private int pageIndex;
        private List<IndustryItem> items = new ArrayList<>();

        public IndustryTableAdapter(int pageIndex) {
            super(getActivity());
            this.pageIndex = pageIndex;
        }

        /**
         * Appends to the current list and redraws; the scroll position is not touched.
         */
        public void addItems(List<IndustryItem> items) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Adopts the given list as the row list and redraws; when keepPosition is false the tab's
         * table is also scrolled to the top.
         */
        public void setItems(List<IndustryItem> items, boolean keepPosition) {
            this.items = items;
            notifyDataSetChanged();
            if (!keepPosition) {
                pagerAdapter.scrollToTop(pageIndex);
            }
        }

        /**
         * Out-of-range rows, including the header row -1, yield null instead of throwing.
         */
        public IndustryItem getItem(int row) {
            if (row >= 0 && row < items.size()) {
                return items.get(row);
            }
            return null;
        }

        @Override
        public CharSequence getCellString(int row, int column) {
            // Header cells return titles only; body cells read the row's item and format one
            // field.
            int type = getItemViewType(row, column);
            if (type == TYPE_HEADER) {
                // Column -1 is the fixed name column, whose title is not in columnTitles.
                if (column == -1) {
                    return "名称";
                } else {
                    return columnTitles[column];
                }
            } else {
                IndustryItem item = items.get(row);
                int valueIndex = -1;
                // The column key is mapped to a fixed value index, so the tab sets can omit
                // columns without shifting values. For GICS, column 0 reads columnKeys[1] =
                // "percent" and gets index 2; in the first set the same column reads "insuboutl"
                // and gets index 1.
                switch (columnKeys[column + 1]) {
                    case "name":
                        valueIndex = 0;
                        break;
                    case "insuboutl":
                        valueIndex = 1;
                        break;
                    case "percent":
                        valueIndex = 2;
                        break;
                    case "top_stock_name":
                        valueIndex = 3;
                        break;
                    case "rise_count":
                        valueIndex = 4;
                        break;
                    case "turnover_rate":
                        valueIndex = 5;
                        break;
                    case "percent5d":
                        valueIndex = 6;
                        break;
                    case "percent5m":
                        valueIndex = 7;
                        break;
                    case "volume_ratio":
                        valueIndex = 8;
                        break;
                    default:
                        break;
                }
                switch (valueIndex) {
                    case 0:
                        return item.getIndName();
                    case 1:
                        // Net inflow is colored by sign (null counts as 0) and shown as "--" when
                        // missing; formatted text of 8 or more characters is shrunk to 80% so it
                        // fits the column.
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getColorForValue(item.getInsuboutl()));
                        String inflow = item.getInsuboutl() == null ? "--" : NumberFormatUtil.formatAmount((item.getInsuboutl()));
                        Spannable spannable = new SpannableString(inflow);
                        if (inflow.length() >= 8) {
                            RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.8f);
                            spannable.setSpan(relativeSizeSpan, 0, inflow.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        spannable.setSpan(colorSpan, 0, inflow.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        return spannable;
                    case 2:
                        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(getColorForValue(item.getPercent()));
                        // Percent change with two decimals, colored by sign, "--" when missing.
                        String percent = item.getPercent() == null ? "--" : NumberFormatUtil.formatPercent(item.getPercent(), 2);
                        Spannable spannable2 = new SpannableString(percent);
                        spannable2.setSpan(colorSpan2, 0, percent.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        return spannable2;
                    case 3:
                        return item.getTopStockName();
                    case 4:
                        // Builds "rise/flat/fall" and colors each count. For 12, 3 and 5 the text
                        // is "12/3/5": the rise color covers 0-2, the flat color 3-4 and the fall
                        // color 5-6, the offsets skipping each slash. The colors are those the
                        // helper gives for 1, 0 and -1, and the whole text is shrunk to 80%.
                        String ratioStr = item.getRiseCount() + "/" + item.getFlatCount() + "/" + item.getFallCount();
                        Spannable ratioSpann = new SpannableString(ratioStr);
                        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.8f);
                        ratioSpann.setSpan(relativeSizeSpan, 0, ratioStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        String riseCount = item.getRiseCount() + "";
                        String flatCount = item.getFlatCount() + "";
                        String fallCount = item.getFallCount() + "";
                        ratioSpann.setSpan(new ForegroundColorSpan(colorProvider.getColor(1)), 0, riseCount.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        ratioSpann.setSpan(new ForegroundColorSpan(colorProvider.getColor(0)), riseCount.length() + 1, (riseCount + flatCount).length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        ratioSpann.setSpan(new ForegroundColorSpan(colorProvider.getColor(-1)), (riseCount + flatCount).length() + 2, (riseCount + flatCount + fallCount).length() + 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        return ratioSpann;
                    case 5:
                        // Turnover rate is shown as stored with "%" appended, without
                        // reformatting.
                        return item.getTurnoverRate() == null ? "--" : item.getTurnoverRate() + "%";
                    case 6:
                        // Five-day change and five-minute speed are each formatted as a
                        // two-decimal percent colored by sign, or "--" when missing.
                        if (item.getPercentFive() == null) {
                            return "--";
                        }
                        ForegroundColorSpan fivedColor = new ForegroundColorSpan(getColorForValue(item.getPercentFive()));
                        String fiveText = NumberFormatUtil.formatPercent(item.getPercentFive(), 2);
                        Spannable fiveSpann = new SpannableString(fiveText);
                        fiveSpann.setSpan(fivedColor, 0, fiveText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        return fiveSpann;
                    case 7:
                        if (item.getPercent5m() == null) {
                            return "--";
                        }
                        ForegroundColorSpan speedColor = new ForegroundColorSpan(getColorForValue(item.getPercent5m()));
                        String speedText = NumberFormatUtil.formatPercent(item.getPercent5m(), 2);
                        Spannable speedSpann = new SpannableString(speedText);
                        speedSpann.setSpan(speedColor, 0, speedText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        return speedSpann;
                    case 8:
                        Double volumeRatio = item.getVolumeRatio();
                        // Volume ratio with two decimals, "--" when missing.
                        return volumeRatio == null ? "--" : String.format("%.2f", volumeRatio);
                    default:
                        return "";
                }
            }
        }

        /**
         * A null value counts as 0. A value of 0 uses the theme's level-1 text color, and any
         * other value takes the color StockColorHelper gives for it.
         */
        private int getColorForValue(Double value) {
            if (value == null) {
                value = 0d;
            }
            if (value == 0) {
                return DisplayUtils.getAttrColor(R.attr.attr_text_level1_color, getContext());
            } else {
                return colorProvider.getColor(value);
            }
        }

        @Override
        public int getLayoutResource(int row, int column) {
            if (getItemViewType(row, column) == TYPE_HEADER) {
                return R.layout.item_quote_center_industry_list_header;
            } else {
                return R.layout.item_quote_center_industry_list_body;
            }
        }

        @Override
        public void bindView(View view, int row, int column) {
            // Cells are recycled, so every bind resets margins, gravity and the sort arrow for the
            // column it now shows.
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            int type = getItemViewType(row, column);
            String key = columnKeys[column + 1];
            // The name column is left aligned with a 12 dp left margin; every data column is right
            // aligned, with a 6 dp right margin for "volume_ratio" and "top_stock_name" and 1 dp
            // for the rest.
            switch (key) {
                case "name":
                    if (type == TYPE_HEADER) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
                        params.leftMargin = (int) DisplayUtils.dp2px(12);
                        params.rightMargin = (int) DisplayUtils.dp2px(1);
                        textView.setLayoutParams(params);
                    } else if (type == TYPE_BODY) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
                        params.leftMargin = (int) DisplayUtils.dp2px(12);
                        params.rightMargin = (int) DisplayUtils.dp2px(1);
                        textView.setLayoutParams(params);
                    }
                    textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    break;
                case "insuboutl":
                case "percent":
                case "top_stock_name":
                case "rise_count":
                case "turnover_rate":
                case "percent5d":
                case "percent5m":
                case "volume_ratio":
                    int rightMaring = (int) DisplayUtils.dp2px(1);
                    if (key.equals("volume_ratio") || key.equals("top_stock_name")) {
                        rightMaring = (int) DisplayUtils.dp2px(6);
                    }
                    if (type == TYPE_HEADER) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
                        params.leftMargin = 0;
                        params.rightMargin = rightMaring;
                        textView.setLayoutParams(params);
                    } else if (type == TYPE_BODY) {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
                        params.leftMargin = (int) DisplayUtils.dp2px(1);
                        params.rightMargin = rightMaring;
                        textView.setLayoutParams(params);
                    }
                    textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    break;
                default:
                    break;
            }
            // The last column gets a 12 dp right margin, overriding the margin set above.
            if (column == getColumnCount() - 1) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) textView.getLayoutParams();
                params.rightMargin = (int) DisplayUtils.dp2px(12);
                textView.setLayoutParams(params);
            }
            // Only header cells take sort behavior; "name" and "top_stock_name" headers have their
            // arrow cleared and stay unsortable, every other header gets an arrow and a click
            // handler.
            if (type == TYPE_HEADER) {
                if (("name".equals(key) || "top_stock_name".equals(key))) {
                    clearSortArrow(textView);
                } else {
                    showSortArrow(textView);
                    applySortArrow(textView, key, pageIndex);
                    view.setTag(key);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The column key comes from the view tag set just above.
                            String currentKey = v.getTag().toString();
                            String currentOrderField = sortFields.get(pageIndex);
                            String currentOrderWay = sortOrders.get(pageIndex);
                            String orderWay;
                            // Clicking the sorted column flips it: "asc" becomes "desc", and
                            // anything else, including "desc" or no value, becomes "asc". Clicking
                            // another column starts at "desc"; e.g. sorted by percent descending,
                            // clicking "turnover_rate" gives turnover_rate descending.
                            if (TextUtils.equals(currentOrderField, currentKey)) {
                                if ("asc".equals(currentOrderWay)) {
                                    orderWay = "desc";
                                } else {
                                    orderWay = "asc";
                                }
                            } else {
                                orderWay = "desc";
                            }
                            // The new sort is stored before the request, since loadIndustryData
                            // reads it from these maps.
                            sortFields.put(pageIndex, currentKey);
                            sortOrders.put(pageIndex, orderWay);
                            applySortArrow(textView, currentKey, pageIndex);
                            // Reloads page 1 replacing the rows and not keeping position, so the
                            // table scrolls to the top once the sorted rows arrive.
                            loadIndustryData(pageIndex, 1, true, false);
                            // Redraws the headers so the previously sorted column's arrow goes
                            // back to the neutral icon.
                            notifyDataSetChanged();
                        }
                    });
                }

            }
        }


        private void clearSortArrow(TextView textView) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }


        /**
         * 初始化排序箭头
         */
        private void showSortArrow(TextView textView) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_no_sort_new, 0);
        }

        /**
         * 设置排序箭头状态
         */
        private void applySortArrow(TextView textView, String currentKey, int pageIndex) {
            // Changes the icon only for the tab's sorted column: down for "desc", up for any other
            // direction; other headers keep what showSortArrow set.
            String orderBy = sortFields.get(pageIndex);
            String order = sortOrders.get(pageIndex);
            if (TextUtils.equals(currentKey, orderBy)) {
                if (TextUtils.equals("desc", order)) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_sort_new, 0);
                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_sort_new, 0);
                }
            }
        }

        @Override
        public int getRowCount() {
            return items.size();
        }

        @Override
        public int getColumnCount() {
            // Counts data columns only; the fixed name column (-1) is not included.
            return columnTitles.length;
        }

        @Override
        public int getWidth(int column) {
            // Column 1 uses secondColumnWidth only on GICS, 0004 and HS tabs, where that column is
            // the lead stock name.
            if (column == -1) {
                return firstColumnWidth;
            } else if (column == 1 && ("GICS".equals(pageType) || "0004".equals(pageType) || "HS".equals(pageType))) {
                return secondColumnWidth;
            }
            return columnWidth;
        }

        @Override
        public int getHeight(int row) {
            if (row == -1) {
                return headerHeight;
            }
            return rowHeight;
        }

        @Override
        public int getItemViewType(int row, int column) {
            // Header cells come with a negative row index.
            if (row < 0) {
                return TYPE_HEADER;
            } else {
                return TYPE_BODY;
            }
        }

        /**
         * Number of 20-row pages in the list, at least 1: 45 rows give ceil(2.25) = 3 and an empty
         * list gives 1.
         */
        public int getPageCount() {
            if (items.size() == 0) {
                return 1;
            }
            return (int) Math.ceil(items.size() / 20f);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

    }

    class ViewPagerAdapter extends PagerAdapter {

        /**
         * Page views by tab position, used by autoRefresh, refreshFinish and scrollToTop; entries
         * are added in instantiateItem.
         */
        private Map<Integer, PullToRefreshTableFixHeaderView> pageViews = new HashMap<>();

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Puts the visible tab's pull view into its refreshing state; does nothing if that tab's
         * view has not been created yet.
         */
        public void autoRefresh() {
            PullToRefreshTableFixHeaderView currentView = pageViews.get(viewPager.getCurrentItem());
            if (currentView != null) {
                currentView.setHeaderRefreshing(true);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            currentPageView = new PullToRefreshTableFixHeaderView(container.getContext(), 1);
            container.addView(currentPageView);
            pageViews.put(position, currentPageView);
            // After addView the view carries layout params from the container, which are widened
            // to fill the page.
            ViewGroup.LayoutParams params = currentPageView.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            currentPageView.setLayoutParams(params);
            currentPageView.getMode();
            TableFixHeaders listView = currentPageView.getRefreshableView();
            ViewGroup.LayoutParams tableParams = listView.getLayoutParams();
            tableParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            tableParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            listView.setLayoutParams(tableParams);
            // The tab position is stored as the table's tag so the row click handler can find its
            // tab's adapter.
            listView.setTag(position);
            listView.setup();
            final String pageKey = pageKeys[position];
            IndustryTableAdapter adapter;
            // An existing adapter for this key is reused, so a rebuilt page shows the rows loaded
            // earlier.
            if (adapters.get(pageKey) == null) {
                adapter = new IndustryTableAdapter(position);
                adapters.put(pageKey, adapter);
            } else {
                adapter = adapters.get(pageKey);
            }

            currentPageView.setOnRefreshListener(new PullRefreshListener(currentPageView, position));
            listView.setOnRowItemClickListener(new TableFixHeaders.OnRowItemClickListener() {
                @Override
                public void onRowItemClick(TableFixHeaders tableFixHeaders, int row) {
                    // The header row yields null from getItem, so only body rows open the ranking
                    // screen.
                    int pageIndex = (int) tableFixHeaders.getTag();
                    IndustryTableAdapter adapter = adapters.get(pageKeys[pageIndex]);
                    IndustryItem item = adapter.getItem(row);
                    if (item != null) {
                        IndustryInStock industryInStock = createIndustry(item);
                        StockRankMoreTableActivity.start(getContext(), industryInStock.getCode(), industryInStock.getName(), industryInStock.getIndClass());
                    }
                }
            });
            listView.setAdapter(adapter);
            return currentPageView;
        }

        /**
         * Only the name, class and code come from the row; the rest are set to fixed values, and
         * only code, name and class are passed on to StockRankMoreTableActivity.
         */
        private IndustryInStock createIndustry(IndustryItem item) {
            IndustryInStock industry = new IndustryInStock();
            industry.setName(item.getIndName());
            industry.setIndClass(item.getIndClass());
            industry.setCode(item.getIndCode());
            industry.setPercent(1.0);
            industry.setTopStockPercent(1.0);
            industry.setTopStockCurrent(1.0);
            industry.setTopStockSymbol("");
            industry.setTopStockName("");
            return industry;

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager but leaves its entry in pageViews and its adapter in
            // adapters.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Ends the pull-refresh animation on the given tab; an index with no page view is ignored.
         */
        public void refreshFinish(int pageIndex) {
            PullToRefreshTableFixHeaderView currentPageView = pageViews.get(pageIndex);
            if (currentPageView != null) {
                currentPageView.onRefreshComplete();
            }
        }

        /**
         * Resets only the vertical scroll, keeping the table's current horizontal offset.
         */
        public void scrollToTop(int pageIndex) {
            PullToRefreshTableFixHeaderView currentPageView = pageViews.get(pageIndex);
            if (currentPageView != null) {
                TableFixHeaders listView = currentPageView.getRefreshableView();
                listView.scrollTo(listView.getActualScrollX(), 0);
            }
        }
    }

    /**
     * Pull-to-refresh handler bound to one tab's pull view and position.
     */
    private class PullRefreshListener implements PullToRefreshBase.OnRefreshListener {

        private int pageIndex;
        private PullToRefreshTableFixHeaderView pullView;

        public PullRefreshListener(PullToRefreshTableFixHeaderView pullView, int pageIndex) {
            this.pullView = pullView;
            this.pageIndex = pageIndex;
        }

        @Override
        public void onRefresh() {
            IndustryTableAdapter adapter = adapters.get(pageKeys[pageIndex]);
            boolean isReachTop = true;
            // Either branch reloads page 1, replacing the rows and scrolling to the top, whatever
            // the scroll offset or the adapter state.
            if (pullView.getRefreshableView().getScrollOffset(1) <= 0) {
                isReachTop = true;
            } else {
                isReachTop = false;
            }
            if (isReachTop || adapter == null) {
                loadIndustryData(pageIndex, 1, true, false);
                return;
            }
            int pageCount = adapter.getPageCount();
            loadIndustryData(pageIndex, 1, true, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes every pending callback on the handler, stopping the poll and any delayed
        // autoRefresh before they touch the destroyed views; onViewCreated posts both again if the
        // view is rebuilt.
        handler.removeCallbacksAndMessages(null);
    }

}
