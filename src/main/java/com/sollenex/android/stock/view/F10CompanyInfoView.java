/*
 * Inflates view_f10_company_info into itself and fills its four text views: setStockQuote writes a
 * quote's name and symbol, and setCompanyData writes the company's name, main business and listing
 * date through format strings.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.stock.model.HSF10Company;
import com.sollenex.temp.stock.StockQuote;

/**
 * The company card of the F10 industry page: the stock's name, then the company's name, main
 * business and listing date.
 */
public class F10CompanyInfoView extends LinearLayout {

    private final TextView stockView;
    private final TextView nameView;
    private final TextView businessView;
    private final TextView listedView;

    public F10CompanyInfoView(Context context) {
        this(context, null);
    }

    public F10CompanyInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true adds the inflated views as children of this layout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_f10_company_info, this, true);
        stockView = (TextView) findViewById(R.id.f10_company_stock);
        nameView = (TextView) findViewById(R.id.f10_company_name);
        businessView = (TextView) findViewById(R.id.f10_company_business);
        listedView = (TextView) findViewById(R.id.f10_company_listed);
    }

    public void setStockQuote(StockQuote quote) {
        // A null quote clears the line.
        stockView.setText(quote == null ? "" : quote.name + " " + quote.symbol);
    }

    public void setCompanyData(HSF10Company company) {
        // The company must not be null; each getter's result fills the placeholder of its format
        // string.
        nameView.setText(getContext().getString(R.string.f10_company_name, company.getCompName()));
        businessView.setText(getContext().getString(R.string.f10_company_business, company.getMainBusiness()));
        listedView.setText(getContext().getString(R.string.f10_company_listed, company.getListedDate()));
    }
}
