/*
 * Shows a stock's main-business breakdown in up to three FinanceMainBussinessView panels, one per
 * classification standard. It reads the StockQuote passed by start, binds views and sets the title
 * and note from it, then shows a progress dialog and requests the data; the callback parses the
 * response's "data" object into a FinanceBean. showBusinessData groups each report's class lists
 * by standard 1, 2 or 3 and hands the groups to the panels, in an order that depends on whether
 * the quote is an HS or US stock. Failures dismiss the dialog and reset all three panels with null
 * data.
 */
package com.sollenex.android.stock.finance.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.finance.bean.FinanceBean;
import com.sollenex.android.stock.finance.bean.FinanceBusinessGroup;
import com.sollenex.android.stock.view.FinanceMainBussinessView;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主营构成
 */
public class FinanceMainBusinessActivity extends AppBaseActivity {

    /**
     * Set from the "extra_stock" extra that start puts in; every later step reads its type, name
     * or symbol.
     */
    private StockQuote quote;

    private FinanceMainBussinessView typeOneView;
    private FinanceMainBussinessView typeTwoView;
    private FinanceMainBussinessView typeThreeView;
    private ImageView backButton;
    private TextView titleView4;
    private View contentView;

    private TextView noteView;

    public static void start(Context context, StockQuote quote) {
        Intent intent = new Intent(context, FinanceMainBusinessActivity.class);
        intent.putExtra("extra_stock", quote);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_main_business);

        getSupportActionBar().hide();

        // Order matters: quote must be read before bindViews, which writes the title from
        // quote.name, and before updateNoteText and initCustomTitle, which branch on quote.type.
        readIntentExtras();
        bindViews();
        updateNoteText();
        initCustomTitle();

        // The dialog is dismissed on both the error path and the response path.
        showRequestingDialog();
        requestFinanceData();
    }

    private void initCustomTitle() {
        // HS stocks show all three panels and US stocks hide the third; for any other type the
        // layout's visibility is left unchanged.
        if (StockTypeUtils.isHsStock(quote.type)) {
            typeOneView.setVisibility(View.VISIBLE);
            typeTwoView.setVisibility(View.VISIBLE);
            typeThreeView.setVisibility(View.VISIBLE);
        } else if (StockTypeUtils.isUsStock(quote.type)) {
            typeOneView.setVisibility(View.VISIBLE);
            typeTwoView.setVisibility(View.VISIBLE);
            typeThreeView.setVisibility(View.GONE);
        }
    }

    private void updateNoteText() {
        // Types that are neither US nor HS get no note text here.
        if (StockTypeUtils.isUsStock(quote.type)) {
            noteView.setText(ResourceUtils.getText(R.string.finance_us_note));
        } else if (StockTypeUtils.isHsStock(quote.type)) {
            noteView.setText(ResourceUtils.getText(R.string.finance_hs_note));
        }
    }

    private void requestFinanceData() {
        // Passes the quote's symbol, the market parameter derived from its type, and the fixed
        // arguments true and 4.
        String reportName = StockTypeUtils.getMarketParam(quote.type);
        ApiManager.peekInstance();
        ApiManager.getHttpClient().getFinanceMainBusiness(quote.symbol, true, 4, reportName, new ClientCallback<JsonObject>(this) {
            @Override
            public void onError(SNBFClientException e) {
                showLoadError();
            }

            @Override
            public void onResponse(JsonObject response) {
                // Dismissed before the null check, so a null response closes the dialog but leaves
                // the panels untouched.
                dismissDialog();
                if (response != null) {
                    try {
                        // A missing "data" object counts as a load error; malformed content raises
                        // JsonSyntaxException and is handled the same way, with logging.
                        JsonObject object = response.getAsJsonObject("data");
                        if (object != null) {
                            Type type = new TypeToken<FinanceBean>() {
                            }.getType();
                            FinanceBean financeBean = GsonProvider.Companion.getGson().fromJson(object.toString(), type);
                            showBusinessData(financeBean);
                        }else{
                            showLoadError();
                        }
                    } catch (JsonSyntaxException e) {
                        showLoadError();
                        Logger.Companion.logException(e);
                    }
                }

            }
        });
    }

    //加载失败
    private void showLoadError() {
        dismissDialog();
        clearBusinessViews();
    }

    private void readIntentExtras() {
        quote = getIntent().getParcelableExtra("extra_stock");
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.action_back);
        titleView4 = (TextView) findViewById(R.id.action_title);
        contentView = findViewById(R.id.content);
        typeOneView = (FinanceMainBussinessView) findViewById(R.id.type_one);
        typeTwoView = (FinanceMainBussinessView) findViewById(R.id.type_two);
        typeThreeView = (FinanceMainBussinessView) findViewById(R.id.type_three);

        titleView4.setText(quote.name + "-主营业务构成");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FinanceMainBusinessActivity.this.finish();
            }
        });
        noteView = (TextView) findViewById(R.id.note);
    }

    @Override
    protected void initAppRouter() {
        // In night mode the night theme is applied in place of the parent's behaviour; otherwise
        // the parent's version runs.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }


    /**
     * A null bean or a null or empty list falls through to showLoadError.
     */
    private void showBusinessData(FinanceBean data) {
        if (data != null && data.getList() != null && data.getList().size() > 0) {
            List<FinanceBean.Item> list = data.getList();
            List<String> titleListType2 = new ArrayList<>();
            List<String> titleListType1 = new ArrayList<>();
            List<String> titleListType3 = new ArrayList<>();
            Map<String, List<FinanceBean.BusinessListItem>> listDataType2 = new HashMap<>();
            Map<String, List<FinanceBean.BusinessListItem>> listDataType1 = new HashMap<>();
            Map<String, List<FinanceBean.BusinessListItem>> listDataType3 = new HashMap<>();
            FinanceBusinessGroup group1 = new FinanceBusinessGroup();
            FinanceBusinessGroup group2 = new FinanceBusinessGroup();
            FinanceBusinessGroup group3 = new FinanceBusinessGroup();
            // Within each standard only the first class-list entry seen for a report name is kept,
            // so a later report with the same name adds nothing. Two items both named Q1 with
            // standard-1 entries give one title Q1 mapped to the first item's business list.
            // Currency and standard are set on a group only when at least one entry of that
            // standard exists.
            for (FinanceBean.Item item : list) {
                for (FinanceBean.ClassListItem classListItem : item.getClassList()) {
                    if (classListItem.getClassStandard() == 1) {
                        if (!titleListType1.contains(item.getReportName())) {
                            titleListType1.add(item.getReportName());
                            listDataType1.put(item.getReportName(), classListItem.getBusinessList());
                            group1.setCurrency(data.getCurrency());
                            group1.setClassStandard(classListItem.getClassStandard());
                        }
                    } else if (classListItem.getClassStandard() == 2) {
                        if (!titleListType2.contains(item.getReportName())) {
                            titleListType2.add(item.getReportName());
                            listDataType2.put(item.getReportName(), classListItem.getBusinessList());
                            group2.setCurrency(data.getCurrency());
                            group2.setClassStandard(classListItem.getClassStandard());
                        }
                    } else if (classListItem.getClassStandard() == 3) {
                        if (!titleListType3.contains(item.getReportName())) {
                            titleListType3.add(item.getReportName());
                            listDataType3.put(item.getReportName(), classListItem.getBusinessList());
                            group3.setCurrency(data.getCurrency());
                            group3.setClassStandard(classListItem.getClassStandard());
                        }
                    }
                }
            }
            // For HS stocks the first panel gets the standard-2 titles and data and the second the
            // standard-1 ones, with the standard passed as setData's second argument; US stocks
            // keep the natural order. Other types leave the first two panels without data.
            if (StockTypeUtils.isHsStock(quote.type)) {
                group1.setReportNames(titleListType2);
                group1.setBusinessData(listDataType2);
                group2.setReportNames(titleListType1);
                group2.setBusinessData(listDataType1);
                typeOneView.setData(group1, 2 ,quote.type);
                typeTwoView.setData(group2, 1,quote.type);
            } else if (StockTypeUtils.isUsStock(quote.type)) {
                group1.setReportNames(titleListType1);
                group1.setBusinessData(listDataType1);
                group2.setReportNames(titleListType2);
                group2.setBusinessData(listDataType2);
                typeOneView.setData(group1, 1,quote.type);
                typeTwoView.setData(group2, 2,quote.type);
            }
            // The third panel always receives the standard-3 group, including for US stocks whose
            // third panel initCustomTitle has hidden.
            group3.setReportNames(titleListType3);
            group3.setBusinessData(listDataType3);
            typeThreeView.setData(group3, 3,quote.type);
        } else {
            showLoadError();
        }
    }

    /**
     * Resets each panel by passing null data with its standard number 1, 2 or 3 and the quote
     * type.
     */
    private void clearBusinessViews() {

        typeOneView.setData(null,1, quote.type);
        typeTwoView.setData(null, 2, quote.type);
        typeThreeView.setData(null, 3, quote.type);

    }
}
