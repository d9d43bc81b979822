/*
 * Builds and drives a refreshable table of plates for one page of IndustryListFragment. The plate
 * type picks which columns exist and maps each column index to the field name sent as the sort
 * key; a header tap updates sortField and sortOrder, requests data again and redraws the sort
 * arrows. Each pull-to-refresh or header tap reloads the list, refills the items list handed to
 * the adapter, stops the refresh animation and toggles the empty view. Tapping a row opens a stock
 * list built from all loaded plates together with the tapped row's index.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.util.ClickUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.base.util.StockUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.widget.SNBTipsView;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.IndustryPlateAdapter;
import com.sollenex.android.stock.fragment.IndustryListFragment;
import com.sollenex.android.stock.model.IndustryItem;
import com.sollenex.android.stock.model.IndustryPlateBean;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTable;
import com.sollenex.temp.stock.Stock;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IndustryPlateTable {

    private View rootView = null;
    private IndustryListFragment fragment;
    private Context context;
    private IndustryPlateAdapter adapter;
    private RefreshableScrollTable table;
    private List<IndustryItem> items;
    /**
     * Column index to server field name, in display order; filled by initColumns according to
     * plateType.
     */
    private List<Map.Entry<Integer,String>> sortEntries;
    private SNBTipsView tipsView;
    private String plateType;
    private String sortField;
    private String sortOrder;
    /**
     * Order restored whenever a different column is chosen for sorting.
     */
    private final String defaultSortOrder;
    /**
     * Columns whose header taps are ignored: column 0 and the top_stock_name column.
     */
    private int [] sortColumns;
    public IndustryPlateTable(IndustryListFragment fragment, String plateType, String sortField, String sortOrder){
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.plateType = plateType;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.defaultSortOrder = sortOrder;
        initColumns();
        initTable();
        // Starts the refresh layout's automatic refresh; its refresh listener then performs the
        // first load.
        finishRefresh();

    }


    public View getView(){
        return rootView;
    }

    public void finishRefresh(){
        table.getSmartRefreshLayout().autoRefresh();
    }

    public void refresh(){
        requestData(true);
    }

    private void initColumns(){
        items = new ArrayList<>();
        sortEntries = new ArrayList<>();
        // The first three plate types have an extra insuboutl column at index 1, shifting every
        // later column by one; any other plateType leaves sortEntries empty.
        switch (plateType){
            case "SW2014":
            case "0003":
            case "AREA":
                sortEntries.add(new AbstractMap.SimpleEntry<>(0, "name"));
                sortEntries.add(new AbstractMap.SimpleEntry<>(1, "insuboutl"));
                sortEntries.add(new AbstractMap.SimpleEntry<>(2, "percent"));
                sortEntries.add(new AbstractMap.SimpleEntry<>(3, "top_stock_name"));
                sortEntries.add(new AbstractMap.SimpleEntry<>(4, "rise_count"));
                sortEntries.add(new AbstractMap.SimpleEntry<>(5, "turnover_rate"));
                sortEntries.add(new AbstractMap.SimpleEntry<>(6, "percent5d"));
                sortEntries.add(new AbstractMap.SimpleEntry<>(7, "percent5m"));
                sortEntries.add(new AbstractMap.SimpleEntry<>(8, "volume_ratio"));
                break;
            case "GICS":
            case "0004":
            case "HS":
                sortEntries.add(new AbstractMap.SimpleEntry<>(0, "name"));
                sortEntries.add(new AbstractMap.SimpleEntry<>(1, "percent"));
                sortEntries.add(new AbstractMap.SimpleEntry<>(2, "top_stock_name"));
                sortEntries.add(new AbstractMap.SimpleEntry<>(3, "rise_count"));
                sortEntries.add(new AbstractMap.SimpleEntry<>(4, "turnover_rate"));
                sortEntries.add(new AbstractMap.SimpleEntry<>(5, "percent5d"));
                sortEntries.add(new AbstractMap.SimpleEntry<>(6, "percent5m"));
                sortEntries.add(new AbstractMap.SimpleEntry<>(7, "volume_ratio"));
                break;
        }
        sortColumns = new int[2];
        sortColumns[0] = 0;
        // For SW2014 this is column 3, for GICS column 2; with no entries columnIndexOf falls back
        // to 1.
        sortColumns[1] = columnIndexOf("top_stock_name");
    }

    private void initTable(){
        table = new RefreshableScrollTable(context);
        addTableDivider(table);
        table.getSmartRefreshLayout().setEnableLoadMore(false);
        table.getSmartRefreshLayout().setOnRefreshListener(refreshListener);
        table.getSmartRefreshLayout().setBackgroundColor(DisplayUtils.getAttrColor(R.attr.attr_background_color, context));
        table.setHeaderClickListener(headerClickListener);
        table.setRowClickListener(rowClickListener);
        // items is later cleared and refilled in place by handleData, followed by
        // table.notifyDataChanged().
        adapter = new IndustryPlateAdapter(items, columnIndexOf(sortField), sortColumns, sortOrder, sortEntries, context);
        table.setTableAdapter(adapter);
        // The table object itself is the view handed out by getView.
        rootView = (View) table;
    }

    private void loadData(){
        requestData(false);
    }

    private void requestData(boolean isRefresh){
        // Both callbacks end in onLoadFinished, so the refresh animation stops and the empty view
        // is updated on success and on failure alike.
        ApiManager.peekInstance().getHttpClient().fetchIndustryPlates(1, 10000, plateType, sortField, sortOrder, null, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                handleData(response, isRefresh);
                onLoadFinished();
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                onLoadFinished();
                ToastUtils.showError(e);
            }
        });
    }

    private void handleData(JsonObject response, boolean isRefresh){
        List<IndustryItem> dataList = parseItems(response);
        // A null result means the response was null, so the current rows stay untouched.
        if(dataList == null){
            return;
        }
        // An empty result keeps the previous rows: the list is cleared only when new rows arrived,
        // and adding an empty list changes nothing.
        if(!dataList.isEmpty()){
            items.clear();
        }
        items.addAll(dataList);
        table.notifyDataChanged();
        showTips();
    }

    /**
     * Converts the Gson tree to an org.json object through its JSON text to pick the data member,
     * then maps that member onto IndustryPlateBean with Gson and turns each plate into an
     * IndustryItem.
     */
    private List<IndustryItem> parseItems(JsonObject response){
        if(response == null || response.isJsonNull()){
            return null;
        }
        List<IndustryItem> dataList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(String.valueOf(response));
            JSONObject dataObject = jsonObject.getJSONObject("data");
            Gson gson = new Gson();
            IndustryPlateBean bean = gson.fromJson(dataObject.toString(), IndustryPlateBean.class);

            if (bean != null && bean.getItems() != null) {
                List<IndustryPlateBean.IndustryPlate> items = bean.getItems();
                for(int i=0; i < items.size(); i++) {
                    dataList.add(StockUtils.toIndustryItem(items.get(i)));
                }
            }
        }catch (JSONException e){
            Logger.INSTANCE.error(e);
        }
        return dataList;
    }

    private void onLoadFinished() {
        table.getSmartRefreshLayout().finishRefresh();
        updateEmptyState();
    }

    private void updateEmptyState(){
        table.setEmptyVisible(items.isEmpty());
    }

    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener = new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
            loadData();
        }
    };
    private ScrollableTable.HeaderClickListener headerClickListener = new ScrollableTable.HeaderClickListener() {
        @Override
        public void onClick(int index, View view) {
            // Headers of the columns in sortColumns do nothing.
            if (isSortColumn(index)) {
                return;
            }
            // Must run before updateSortField, since resolveSortOrder toggles only when the tapped
            // column equals the current sortField. Example with SW2014, sortField percent (column
            // 2) and order desc: tapping column 2 gives asc; tapping column 5 gives
            // defaultSortOrder and sortField turnover_rate.
            resolveSortOrder(index);
            updateSortField(index);
            loadData();
            // 更新排序箭头
            adapter.setSortState(columnIndexOf(sortField), sortOrder);
            table.refreshHeader();
        }
    };

    private ScrollableTable.RowClickListener rowClickListener = new ScrollableTable.RowClickListener() {
        @Override
        public void onClick(int rowIndex) {
            // Taps that ClickUtils.isFastClick(1000L) reports as fast are dropped.
            if (ClickUtils.isFastClick(1000L)) {
                return;
            }
            if (context == null) {
                return;
            }
            if (rowIndex >= items.size()) {
                return;
            }
            // Every loaded plate becomes a Stock of name and code, and rowIndex is passed with the
            // full list to mark the tapped plate by position.
            ArrayList<Stock> indexes = new ArrayList<Stock>();
            for(int i=0; i <items.size(); i++) {
                IndustryItem item = items.get(i);
                indexes.add(new Stock(item.getIndName(), item.getIndCode()));
            }
            context.startActivity(IntentHelper.buildStockListIntent(context, indexes,
                    rowIndex));
        }
    };

    private boolean isSortColumn(int col) {
        if(sortColumns == null || sortColumns.length == 0){
            return false;
        }
        for(int i=0; i < sortColumns.length; i++){
            if(sortColumns[i] == col){
                return true;
            }
        }
        return false;
    }

    private void showTips()
    {
        if (context == null)
        {
            return;
        }
        // The view tag must hold an Integer page index before data arrives, or the cast fails;
        // tips show only on the fragment's current page.
        if (fragment.getCurrentIndex() != (int) getView().getTag())
        {
            return;
        }
        if (SnowballPreferences.isQuoteCenterPlateListTips(context, false))
        {
            return;
        }

        // Created once and positioned from the table's location in the window at that moment plus
        // screen-derived values; later calls reuse it and only call show().
        if (tipsView == null)
        {
            int w = DisplayUtils.getScreenWidth(context);
            int h = DisplayUtils.getScreenHeight(context);
            int[] location = new int[2];
            table.getLocationInWindow(location);
            tipsView = new SNBTipsView(context, "quote_center_plate_list_tips", "左右滑动可以查看更多数据").setPosition(location, (int)DisplayUtils.dp2px(40), w / 4, h / 3);
        }
        tipsView.show();
    }

    /**
     * Linear search by field name; an unknown key returns column 1, not -1.
     */
    private int columnIndexOf(String key){
        for(Map.Entry<Integer, String> entry: sortEntries){
            if(entry.getValue().equals(key)){
                return entry.getKey();
            }
        }
        return 1;
    }

    /**
     * Leaves sortField unchanged when no column has this index.
     */
    private void updateSortField(int index){
        for(Map.Entry<Integer, String> entry: sortEntries){
            if(entry.getKey() == index){
                sortField = entry.getValue();
                break;
            }
        }
    }
    /**
     * 修改 sortOrder 并返回新值：sortColumns 中的列保持原排序方式；点击当前排序列时切换升降序，否则使用默认排序方式
     * @param key 被点击的列
     */
    public String resolveSortOrder(int key){
        if (sortColumns != null) {
            for (int col : sortColumns) {
                if (col == key) {
                    return sortOrder;
                }
            }
        }
        // An order that is neither desc nor asc falls back to defaultSortOrder.
        if (columnIndexOf(sortField) == key) {
            if("desc".equals(sortOrder)) {
                sortOrder = "asc";
            }else if("asc".equals(sortOrder)){
                sortOrder = "desc";
            }else{
                sortOrder = defaultSortOrder;
            }
        } else {
            sortOrder = defaultSortOrder;
        }

        return sortOrder;
    }

    /**
     * Full-width 1-pixel row divider in the toolbar line colour, without the side insets used by
     * the popups.
     */
    private void addTableDivider(ScrollableTable table){
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.setIntrinsicHeight(1);
        drawable.getPaint().setColor(DisplayUtils.getAttrColor(R.attr.attr_toolbar_line_color, context));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(drawable);

        table.addItemDecoration(dividerItemDecoration);
    }

}
