/*
 * Plain holder for a stock's capital-flow data: distribution, flow-line points, history, share
 * holding, short selling, margin trading, big deals, the dragon-tiger list and a trade date. Every
 * field is public, and the class has no behaviour. shortSellingHistory starts as an empty list,
 * while the other object fields start null and the two flags start false.
 */
package com.sollenex.android.stock.stockdetail;

import com.sollenex.android.stock.model.CapitalDistribution;
import com.sollenex.android.stock.model.CapitalHistory;
import com.sollenex.android.stock.model.FundBigDealBean;
import com.sollenex.android.stock.model.FundDragonTigerBean;
import com.sollenex.android.stock.model.FundMarginTradingBean;
import com.sollenex.android.stock.model.ShareHoldingBean;
import com.sollenex.android.stock.model.ShortSellingBean;
import com.sollenex.android.stock.view.CapitalFlowLineChart;

import java.util.ArrayList;
import java.util.List;

public class CapitalFlowData {
    public CapitalDistribution capitalDistribution;
    public List<CapitalFlowLineChart.FlowPoint> flowLineItems;
    public CapitalHistory capitalHistory;
    public ShareHoldingBean.ShareHolding shareHolding;
    /**
     * Starts as an empty list, so callers can add to it without a null check.
     */
    public ArrayList<ArrayList<ShortSellingBean.ShortSelling>> shortSellingHistory = new ArrayList<>();
    public ShortSellingBean.ShortSelling shortSelling;
    public FundMarginTradingBean.FundMarginTradingItem marginTradingItem;
    public FundBigDealBean bigDealBean;
    public ArrayList<FundDragonTigerBean> dragonTigerList;
    public Long tradeDate;

    public boolean loaded = false;

    /**
     * Raised when the short-selling history was loaded anew, so its chart goes back to the start.
     */
    public boolean needReset = false;
}
