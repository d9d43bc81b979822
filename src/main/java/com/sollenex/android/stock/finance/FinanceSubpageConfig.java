/*
 * Loads a bundled JSON asset once and serves lists of FinanceItem descriptors from it, looked up
 * by exchange and section and, for most sections, by account type. It also turns a finance API
 * response into a FinanceChartData for one item. The asset is read when the lazily created
 * singleton is built, so every lookup queries the same parsed tree. buildChartData takes the
 * item's series at position 0 for the bars and main table row and at position 1 for the line and
 * second row, pads each row to five cells, and takes tab titles from the report names.
 */
package com.sollenex.android.stock.finance;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.gear.common.util.AssetUtils;
import com.sollenex.android.base.util.FloatRounder;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.StockUtils;
import com.sollenex.android.stock.finance.bean.FinanceChartData;
import com.sollenex.android.stock.finance.bean.FinanceItem;
import com.sollenex.color.StockColorHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FinanceSubpageConfig {

    private FinanceSubpageConfig() {
    }

    /**
     * Holder idiom: the instance, and with it the asset read and parse done by the field
     * initializers below, is created on the first getInstance call, and class loading makes that
     * happen once.
     */
    private static class SingletonHolder {
        private static FinanceSubpageConfig instance = new FinanceSubpageConfig();
    }

    public static FinanceSubpageConfig getInstance() {
        return SingletonHolder.instance;
    }


    /**
     * Runs during construction; the parsed jsonObject below is the shared tree that every item
     * lookup queries.
     */
    String configJson = AssetUtils.readAssetText("finance_subpage_config.json");
    JsonObject jsonObject = GsonProvider.Companion.getGson().fromJson(configJson,JsonObject.class);
    /**
     * Captures the generic List<FinanceItem> type so Gson can build typed lists from the JSON
     * arrays.
     */
    Type type = new TypeToken<List<FinanceItem>>() {
    }.getType();

    /**
     * Walks the exchange object, then "income", then the array named by accountType. A missing
     * exchange or "income" object yields null and the next lookup throws NullPointerException; a
     * missing account-type array is handed to Gson as null, which then returns null.
     */
    public List<FinanceItem> getIncomeItems(String exchange ,String accountType){
        JsonObject exchangeObject = jsonObject.getAsJsonObject(exchange);
        JsonObject income = exchangeObject.getAsJsonObject("income");
        JsonArray accountTypeArray = income.getAsJsonArray(accountType);
        List<FinanceItem> itemList =  GsonProvider.Companion.getGson().fromJson(accountTypeArray,type);
        return itemList;
    }

    /**
     * Unlike the other lookups, the cash-flow array sits directly under the exchange with no
     * account-type level.
     */
    public List<FinanceItem> getCashFlowItems(String exchange){
        JsonObject exchangeObject = jsonObject.getAsJsonObject(exchange);
        JsonArray cashFlowArray = exchangeObject.getAsJsonArray("cashFlow");
        List<FinanceItem> itemList =  GsonProvider.Companion.getGson().fromJson(cashFlowArray,type);
        return itemList;
    }

    public List<FinanceItem> getIndicatorItems(String exchange ,String accountType){
        JsonObject exchangeObject = jsonObject.getAsJsonObject(exchange);
        JsonObject indicator = exchangeObject.getAsJsonObject("indicator");
        JsonArray accountTypeArray = indicator.getAsJsonArray(accountType);
        List<FinanceItem> itemList =  GsonProvider.Companion.getGson().fromJson(accountTypeArray,type);
        return itemList;
    }
    /**
     * Same path as getIndicatorItems but under the "specialIndicator" object.
     */
    public List<FinanceItem> getSpecialIndicatorItems(String exchange ,String accountType){
        JsonObject exchangeObject = jsonObject.getAsJsonObject(exchange);
        JsonObject indicator = exchangeObject.getAsJsonObject("specialIndicator");
        JsonArray accountTypeArray = indicator.getAsJsonArray(accountType);
        List<FinanceItem> itemList =  GsonProvider.Companion.getGson().fromJson(accountTypeArray,type);
        return itemList;
    }


    /**
     * Takes the element at index from the array under key in each object of root's "list" and
     * inserts it at the front, so the result is in reverse list order: entries whose key arrays
     * are [10,0.1], [20,0.2], [30,0.3] give [30, 20, 10] for index 0. JSON null becomes a null
     * entry, and entries lacking key are skipped. Any exception, such as a missing "list" or an
     * index past an array's end, is logged and the values gathered so far are returned.
     */
    public List<Float> extractFloatValues(JsonObject root, String key, int index ){
        List<Float> values = new ArrayList<>();
        try{
            JsonArray array = root.getAsJsonArray("list");
            for(JsonElement jsonElement : array){
                JsonObject object = jsonElement.getAsJsonObject();
                JsonArray array1 = object.getAsJsonArray(key);
                if(array1 != null){
                    JsonElement jsonElement1 = array1.get(index);
                    if(jsonElement1 instanceof JsonNull){
                        values.add(0,null);
                    }else {
                        values.add(0,jsonElement1.getAsFloat());
                    }
                }
            }
        }catch (Exception e){
            Logger.Companion.logException(e);
        }
        return values;
    }
    /**
     * Yields five names unless an exception is caught: the first five report_name values, each
     * prepended, then "- -" prepended for each absent slot. Reports R1, R2, R3 give ["- -", "- -",
     * R3, R2, R1].
     */
    public List<String> extractReportNames( JsonObject root){
        List<String> values = new ArrayList<>();
        try{
            JsonArray array = root.getAsJsonArray("list");
            for(int i = 0; i < 5; i++){
                if (i < array.size()) {
                    JsonObject object = array.get(i).getAsJsonObject();
                    String reportName = object.get("report_name").getAsString();
                    values.add(0,reportName);
                } else {
                    values.add(0,"- -");
                }

            }
        }catch (Exception e){
            Logger.Companion.logException(e);
        }
        return values;
    }

    /**
     * Returns null for a null response; otherwise every setter on the result is filled, with table
     * rows and the line series fixed at five entries.
     */
    public FinanceChartData buildChartData(JsonObject response, FinanceItem item) {
        if (response == null) {
            return null;
        }
        FinanceChartData data = new FinanceChartData();
        // copyWithUnit supplies the unit text that goes into the first legend label, between the
        // title and the item's own unit.
        List<Float> barValues = getInstance().extractFloatValues(response, item.key ,0);
        StockUtils.ScaledValues barList = StockUtils.copyWithUnit(barValues);
        List<Float> lineValues = getInstance().extractFloatValues(response, item.key ,1);
        ArrayList<String> legendTabs = new ArrayList<>();
        legendTabs.add(item.title + "(" + barList.unit + item.unit + ")");
        legendTabs.add("同比");
        data.setIndicatorNames(legendTabs);
        ArrayList<Integer> legendIcons = new ArrayList<>();
        legendIcons.add(R.drawable.icon_finance_legend_square_dark_blue);
        legendIcons.add(R.drawable.icon_finance_legend_circle_yellow);
        data.setLegendIcons(legendIcons);
        ArrayList<List<SpannableString>> tableCells = new ArrayList<>();
        List<SpannableString> mainList = new ArrayList<>();
        List<SpannableString> peerList = new ArrayList<>();
        // Existing values are appended in order while missing slots are inserted at the front,
        // matching the leading "- -" padding of extractReportNames. Three bar values give ["- -",
        // "- -", c0, c1, c2].
        for (int i = 0; i < 5; i++) {
            if (i < barList.values.size()) {
                Float value = barList.values.get(i);
                if (value == null) {
                    mainList.add(new SpannableString("- -"));
                } else {
                    // Items whose unit is "%" use the percent formatter plus a "%" suffix; all
                    // others use the amount formatter.
                    if (TextUtils.equals(item.unit, "%")) {
                        mainList.add(new SpannableString(NumberFormatUtil.formatPercentNumber(value) + "%"));
                    } else {
                        mainList.add(new SpannableString(NumberFormatUtil.formatAmount(value)));
                    }
                }
            } else {
                mainList.add(0, new SpannableString("- -"));
            }
            if (i < lineValues.size()) {
                Float value = lineValues.get(i);
                SpannableString spannableString;
                if (value == null) {
                    spannableString = new SpannableString("- -");
                } else {
                    // Line values are ratios: 0.125 is passed to formatRatio as 12.5 and suffixed
                    // with "%", and the text color comes from StockColorHelper for that value
                    // rounded by FloatRounder.
                    spannableString = new SpannableString(NumberFormatUtil.formatRatio(value * 100) + "%");
                    spannableString.setSpan(new ForegroundColorSpan(StockColorHelper.getInstance().getColor(FloatRounder.round(value * 100))), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                peerList.add(spannableString);
            } else {
                peerList.add(0, new SpannableString("- -"));
            }
        }
        tableCells.add(mainList);
        tableCells.add(peerList);
        data.setTableCells(tableCells);
        ArrayList<String> xLabels = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            xLabels.add(String.valueOf(i));
        }
        data.setXLabels(xLabels);

        // Re-extracts the position-0 series and scales it with scaleByUnit; its rounded values
        // become the single bar series.
        StockUtils.ScaledValues barValues1 = StockUtils.scaleByUnit(getInstance().extractFloatValues(response, item.key ,0));
        ArrayList<List<Float>> barDatas = new ArrayList<>();
        barDatas.add(barValues1.roundedValues());
        data.setBarValues(barDatas);
        ArrayList<List<Float>> lineList = new ArrayList<>();
        List<Float> lineValues1 = new ArrayList<>();
        // Pads the line series to five with trailing nulls, whereas the table rows pad at the
        // front.
        for (int i = 0; i < 5; i++) {
            if (i < lineValues.size()) {
                lineValues1.add(lineValues.get(i));
            } else {
                lineValues1.add(null);
            }
        }
        lineList.add(lineValues1);
        data.setLineValues(lineList);

        // Two fixed RGB colors, in the same order as the legend icons above.
        ArrayList<Integer> barColors = new ArrayList<>();
        barColors.add(Color.rgb(59, 126, 238));
        barColors.add(Color.rgb(255, 174, 48));
        data.setColors(barColors);
        // Fixed titles, three each for bars and lines, independent of the item.
        ArrayList<String> barTitles = new ArrayList<>();
        barTitles.add("直方图一");
        barTitles.add("直方图二");
        barTitles.add("直方图三");
        data.setBarTitles(barTitles);
        ArrayList<String> lineTitles = new ArrayList<>();
        lineTitles.add("折线图一");
        lineTitles.add("折线图二");
        lineTitles.add("折线图三");
        data.setLineTitles(lineTitles);
        data.setTabTitles(getInstance().extractReportNames(response));
        return data;
    }

}
