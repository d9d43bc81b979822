/*
 * Shows a stock's company profile page: three tables whose layout comes from a bundled JSON asset,
 * plus several free-text fields. onCreate reads the StockQuote from the intent, binds the views
 * and shows a progress dialog. It then reads the asset on a background worker and hops back to the
 * main thread. For CN stocks it parses three F10Unit table definitions and sets up each table from
 * one. It then calls loadCompanyData, whose callback fills the same tables and text fields from
 * the response's "company" object. The F10Unit fields are shared between the setup step and the
 * callback, so setup has to finish before the request starts.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.gear.common.util.AssetUtils;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.common.widget.SNBTableView;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.F10Unit;
import com.sollenex.android.stock.view.ExpandableTextView;
import com.sollenex.android.stock.view.TabTitleView;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

import java.util.Date;

import org.json.JSONObject;

import rx.functions.Action0;

/**
 * F10 公司简介子页
 */
public class F10CompanyDetailActivity extends AppBaseActivity {

    /**
     * Read from the "extra_stock" extra; stays null when the extra is missing, which
     * loadCompanyData checks before making a request.
     */
    private StockQuote stockQuote;
    private ImageView back;
    private TextView titleView;
    private TabTitleView basicInfo;
    private TabTitleView publishInfo;
    private TabTitleView connectInfo;
    private SNBTableView basicInfoCtl;
    private SNBTableView publishCtl;
    private SNBTableView connectCtl;
    /**
     * Table templates parsed from the config asset on the main thread before the request is sent;
     * they stay null for non-CN stocks or when parsing fails, and then setupTable and fillTable
     * return early.
     */
    private F10Unit basicInfoUnit;
    private F10Unit publishUnit;
    private F10Unit connectUnit;

    //公司简介
    private TextView name;//公司名称
    private TextView usedName;//公司曾用名
    private TextView location;//公司地址
    private TextView property;//公司性质
    private TextView controller;//实际控制人
    private ExpandableTextView business;//主营业务
    private ExpandableTextView introduce;//公司简介

    /**
     * Launches this screen; the "extra_stock" key must match the one readStockFromIntent looks
     * for.
     */
    public static void start(Context context, StockQuote stock) {
        Intent intent = new Intent(context, F10CompanyDetailActivity.class);
        intent.putExtra("extra_stock", stock);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_company_detail);
        getSupportActionBar().hide();
        readStockFromIntent();

        initViews();
        showRequestingDialog();

        // The config asset is read off the main thread. initCustomTitle then posts the parsing and
        // table setup back to the main thread because they touch views, and starts the company
        // request once the tables are set up, so that the answer always meets them.
        ThreadUtils.backgroundWorker.schedule(new Action0() {
            @Override
            public void call() {
                initCustomTitle();
            }
        });
    }

    /**
     * Runs on the background worker, so only the asset read happens off the main thread; the
     * captured string is handed to the main-thread task.
     */
    private void initCustomTitle() {
        final String configJson = AssetUtils.readAssetFile("f10/f10_company_subpage_config.json");
        ThreadUtils.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                // Any parse failure, including a missing key for getString, is logged and
                // swallowed, so loadCompanyData below still runs and the text fields can fill even
                // without tables.
                try {
                    if (!TextUtils.isEmpty(configJson)) {
                        JSONObject jsonObject = new JSONObject(configJson);

                        // Only CN stocks read the "cn" section; for other types no table is set up
                        // and the response fills only the text views.
                        if (StockTypeUtils.isCnStock(stockQuote.type)) {
                            String lang = jsonObject.getString("cn");
                            JSONObject subPageJsonObj = new JSONObject(lang);
                            String basicInfoPartOne = subPageJsonObj.getString("basic_info_part_one");
                            String basicInfoPartTwo = subPageJsonObj.getString("basic_info_part_two");
                            String publish = subPageJsonObj.getString("publish");
                            String contact = subPageJsonObj.getString("contact");

                            // The part-two block supplies the basic-info table; the part-one
                            // string read above is not passed to any table.
                            basicInfoUnit = GsonProvider.Companion.getGson().fromJson(basicInfoPartTwo, F10Unit.class);
                            publishUnit = GsonProvider.Companion.getGson().fromJson(publish, F10Unit.class);
                            connectUnit = GsonProvider.Companion.getGson().fromJson(contact, F10Unit.class);
                            setupTable(basicInfoCtl, basicInfoUnit);
                            setupTable(publishCtl, publishUnit);
                            setupTable(connectCtl, connectUnit);
                        }
                    }
                } catch (Exception e) {
                    Logger.INSTANCE.logError(e);
                }
                loadCompanyData();
            }
        });
    }

    /**
     * Needs a symbol; without one no request is sent and the dialog shown in onCreate is not
     * dismissed here.
     */
    private void loadCompanyData() {
        if(stockQuote == null || TextUtils.isEmpty(stockQuote.symbol)){
            return;
        }
        String market = StockTypeUtils.getMarket(stockQuote.type);
        ApiManager.peekInstance().getHttpClient().getCompanyInfo(stockQuote.symbol, market, new ClientCallback<JsonObject>(this) {

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                dismissDialog();
            }

            @Override
            public void onResponse(JsonObject jsonObject) {

                // A null body skips all binding, but the dialog is still dismissed below, as it is
                // on error.
                if (jsonObject != null) {
                    JsonObject jsonData = jsonObject.getAsJsonObject("data");
                    JsonObject companyObj = jsonData.getAsJsonObject("company");

                    // Re-runs the same templates as setupTable, now with real data, so "*" cells
                    // resolve against companyObj.
                    fillTable(basicInfoCtl, basicInfoUnit, companyObj);
                    fillTable(publishCtl, publishUnit, companyObj);
                    fillTable(connectCtl, connectUnit, companyObj);

                    bindCompanyInfo(companyObj);
                }
                dismissDialog();
            }
        });
    }

    /**
     * Every field goes through getDisplayText, so a missing or blank value shows "--" rather than
     * an empty view.
     */
    private void bindCompanyInfo(JsonObject companyObj) {

        name.setText(getDisplayText(companyObj, "org_name_cn"));
        usedName.setText(getDisplayText(companyObj, "pre_name_cn"));
        location.setText(getDisplayText(companyObj, "provincial_name"));
        property.setText(getDisplayText(companyObj, "classi_name"));
        controller.setText(getDisplayText(companyObj, "actual_controller"));
        business.setText(getDisplayText(companyObj, "main_operation_business"));
        introduce.setText(getDisplayText(companyObj, "org_cn_introduction"));
    }

    /**
     * Leaves stockQuote unchanged when there is no intent or no "extra_stock" extra.
     */
    private void readStockFromIntent() {
        if (getIntent() != null && getIntent().hasExtra("extra_stock")) {
            stockQuote = getIntent().getParcelableExtra("extra_stock");
        }
    }

    private void initViews() {
        back = (ImageView) findViewById(R.id.action_back);
        titleView = (TextView) findViewById(R.id.action_title);
        titleView.setText("公司简介");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findTabViews();
        findCompanyViews();
    }

    private void findCompanyViews() {
        name = (TextView) findViewById(R.id.company_name);
        usedName = (TextView) findViewById(R.id.company_used_name);
        location = (TextView) findViewById(R.id.company_address);
        property = (TextView) findViewById(R.id.company_nature);
        controller = (TextView) findViewById(R.id.company_control);
        business = (ExpandableTextView) findViewById(R.id.company_business);
        introduce = (ExpandableTextView) findViewById(R.id.company_intro);

    }

    /**
     * The tables must be found here, before initCustomTitle's main-thread task passes them to
     * setupTable.
     */
    private void findTabViews() {
        basicInfo = (TabTitleView) findViewById(R.id.basic_info_title);
        publishInfo = (TabTitleView) findViewById(R.id.publish_title);
        connectInfo = (TabTitleView) findViewById(R.id.contact_title);
        basicInfo.setTitle("基本资料", "", false, null);
        publishInfo.setTitle("发行相关", "", false, null);
        connectInfo.setTitle("联系方式", "", false, null);
        basicInfoCtl = (SNBTableView) findViewById(R.id.basic_info_table);
        publishCtl = (SNBTableView) findViewById(R.id.publish_table);
        connectCtl = (SNBTableView) findViewById(R.id.contact_table);
    }

    /**
     * Each style from the template is applied only when the template supplies it; the font size,
     * padding and body colours are always set.
     */
    public void setupTable(final SNBTableView tableView, F10Unit tableUnit) {

        if (tableUnit == null) {
            return;
        }
        if (tableUnit.getHeader() != null) {
            tableView.setHeadNames(tableUnit.getHeader());
        }

        if (tableUnit.getWidth() != null) {
            tableView.setColumnsWidth(tableUnit.getWidth());
        }

        if (tableUnit.getAlign() != null) {
            tableView.setColumnsAlign(tableUnit.getAlign());
        }

        tableView.setFontSize(tableUnit.getTextsize());

        if (tableUnit.getTextstyle() != null) {
            tableView.setTextStyle(tableUnit.getTextstyle());
        }

        if (tableUnit.getSingleLine() != null) {
            tableView.setSingleLineConfig(tableUnit.getSingleLine());
        }
        tableView.setColumnPadding(0);
        tableView.setPaddingTopBottom(8);

        // Colours are sized from the first template row, so every row is expected to have that
        // many columns.
        tableView.setColumnsBodyTextColor(buildBodyTextColors(tableUnit));

        // Fills the table with no source JSON so the template rows are laid out before the request
        // answers.
        fillTable(tableView, tableUnit, null);
    }

    /**
     * Columns 1 and 4 get the level-1 theme colour and all others level-3; e.g. with 6 columns,
     * indices 1 and 4 are level-1 and 0, 2, 3, 5 are level-3.
     */
    public int[] buildBodyTextColors(F10Unit tableUnit) {
        int[] resultColors = new int[tableUnit.getRowdata()[0].length];
        for (int i = 0; i < resultColors.length; i++) {
            if (i == 1 || i == 4) {
                resultColors[i] = ResourceUtils.resolveThemeColor(R.attr.attr_text_level1_color,
                        getTheme());
            } else {
                resultColors[i] = ResourceUtils.resolveThemeColor(R.attr.attr_text_level3_color,
                        getTheme());
            }
        }
        return resultColors;
    }

    /**
     * Builds a fresh array on each call from the unchanged template rows, so the same F10Unit can
     * fill a table more than once.
     */
    public void fillTable(SNBTableView tableView, F10Unit tableUnit, JsonObject sourceJson) {
        String[][] tableRows = tableUnit == null ? null : tableUnit.getRowdata();
        if (tableRows == null) {
            return;
        }
        String[][] realRowDatas = new String[tableRows.length][tableRows[0].length];

        for (int index = 0; index < tableRows.length; index++) {
            String[] oneRow = tableRows[index];
            String[] values = new String[oneRow.length];

            for (int i = 0; i < oneRow.length; i++) {
                String field = oneRow[i];

                // "*" marks a cell whose value comes from the JSON field named after it
                if (field.startsWith("*")) {
                    // Drops the leading star, e.g. "*listed_date" becomes the field name
                    // "listed_date" passed to formatValue.
                    values[i] = formatValue(sourceJson, field.substring(1, field.length()));
                } else {
                    // Cells without a star are copied as written, such as row labels.
                    values[i] = oneRow[i];
                }
            }
            realRowDatas[index] = values;
        }
        tableView.setData(realRowDatas);
        // Layout is requested before refresh so the table can resize for the new cell text.
        tableView.requestLayout();
        tableView.refresh();
    }

    private String getDisplayText(JsonObject data, String field) {
        String text = JsonUtils.getString(data, field, "--").trim().replaceAll("\\u3000", "");
        return TextUtils.isEmpty(text) ? "--" : text;
    }

    /**
     * Formatting is chosen by field name; "--" always passes through unchanged, and any other
     * value for the listed fields is parsed as a number, so non-numeric text throws
     * NumberFormatException to the caller.
     */
    private String formatValue(JsonObject sourceJson, String field) {
        String value = getDisplayText(sourceJson, field);
        switch (field) {
            case "established_date":
            case "listed_date":
                // Date fields are epoch milliseconds parsed as long and shown as yyyy-MM-dd.
                return !TextUtils.equals(value, "--") ? DateUtils.format(new Date(Long.parseLong(value)), "yyyy-MM-dd") : value;
            case "reg_asset":
            case "actual_issue_vol":
            case "actual_rc_net_amt":
                return !TextUtils.equals(value, "--") ? NumberFormatUtil.formatNumber(Double.parseDouble(value)) : value;
            case "online_success_rate_of_issue":
                // Formatted as a percentage with 2 decimal places.
                return !TextUtils.equals(value, "--") ? NumberFormatUtil.formatPercent(Double.parseDouble(value), 2) : value;
            case "issue_price":
            case "pe_after_issuing":
                return !TextUtils.equals(value, "--") ? NumberFormatUtil.formatNumber(Double.parseDouble(value), 2) : value;
            default:
                return value;
        }

    }

    /**
     * Night mode applies the night theme and skips the parent's routing setup; otherwise the
     * parent handles it.
     */
    @Override
    protected void initAppRouter() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }
}
