package com.sollenex.android.stock.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.finance.bean.FinanceBean;
import com.sollenex.android.stock.finance.bean.FinanceBusinessGroup;
import com.sollenex.common.StockTypeUtils;

import java.util.List;

/**
 * One breakdown of a company's main business (by product, industry, business or area): a title,
 * then for the newest report each business line with its share of revenue. Without data it says
 * so.
 */
public class FinanceBusinessView extends LinearLayout {

    public FinanceBusinessView(Context context) {
        this(context, null);
    }

    public FinanceBusinessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** How many of the group's reports are listed, newest first. */
    protected int reportLimit() {
        return 1;
    }

    /**
     * type is the breakdown the group holds: for A-shares 1 industry, 2 product, 3 area; for HK and
     * US stocks 1 business, 2 area.
     */
    public void setData(FinanceBusinessGroup group, int type, int stockType) {
        removeAllViews();
        addView(newText(titleOf(type, stockType), 15));
        if (group == null || group.getReportNames() == null || group.getReportNames().isEmpty()
                || group.getBusinessMap() == null) {
            addView(newText("暂无数据", 13));
            return;
        }
        List<String> reports = group.getReportNames();
        for (int r = 0; r < reports.size() && r < reportLimit(); r++) {
            String report = reports.get(r);
            if (reportLimit() > 1) {
                addView(newText(report + (TextUtils.isEmpty(group.getCurrency()) ? "" : "(" + group.getCurrency() + ")"), 14));
            }
            List<FinanceBean.BusinessListItem> items = group.getBusinessMap().get(report);
            if (items == null) {
                continue;
            }
            for (FinanceBean.BusinessListItem item : items) {
                Double ratio = item.getIncomeRatio();
                String share = ratio == null ? "- -" : NumberFormatUtil.formatDecimal(ratio * 100, 2) + "%";
                addView(newText(item.getName() + "  " + share, 13));
            }
        }
    }

    static String titleOf(int type, int stockType) {
        switch (type) {
            case 1:
                return StockTypeUtils.isHsStock(stockType) ? "按行业" : "按业务";
            case 2:
                return StockTypeUtils.isBusinessAreaType(stockType) ? "按地区" : "按产品";
            default:
                return "按地区";
        }
    }

    private TextView newText(String text, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER_VERTICAL);
        return view;
    }
}
