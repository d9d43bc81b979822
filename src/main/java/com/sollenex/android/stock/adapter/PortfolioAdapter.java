/*
 * Fits Portfolio items into CheckableGroupAdapter by giving it each item's id, its name and the
 * text resource for the create entry. It also renames the base class's item and checked-item
 * accessors for portfolios. The list and check handling itself belongs to the base class.
 */
package com.sollenex.android.stock.adapter;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.CheckableGroupAdapter;
import com.sollenex.android.stock.model.Portfolio;

import java.util.List;

/**
 * The watch-list groups a stock can be put in, checked where it is.
 */
public class PortfolioAdapter extends CheckableGroupAdapter<Portfolio> {

    @Override
    protected long idOf(Portfolio item) {
        return item.getId();
    }

    @Override
    protected String nameOf(Portfolio item) {
        return item.getName();
    }

    @Override
    protected int createTextRes() {
        return R.string.create_portfolio;
    }

    public List<Portfolio> getPortfolios() {
        return getItems();
    }

    public void setPortfolios(List<Portfolio> portfolios) {
        setItems(portfolios);
    }

    public List<Portfolio> getCheckedPortfolios() {
        return getChecked();
    }

    public void setCheckedPortfolios(List<Portfolio> portfolios) {
        setChecked(portfolios);
    }
}
