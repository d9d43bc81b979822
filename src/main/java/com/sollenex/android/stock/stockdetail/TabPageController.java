/*
 * Decides which detail tabs a stock shows and creates the fragment for each tab. getTabTitles
 * returns an ordered tab list based on quote.type, in some cases refined by symbol or subType.
 * getPage builds the fragment for one tab on its first request and returns the stored instance
 * after that. The quote passed to the constructor goes to every page created; position reaches
 * only the FUND page.
 */
package com.sollenex.android.stock.stockdetail;

import android.content.Context;

import com.sollenex.android.stock.stockdetail.subpage.StockChangesFragment;
import com.sollenex.android.stock.stockdetail.subpage.SDPageComponentFragment;
import com.sollenex.android.stock.stockdetail.subpage.StockDetailEtfPage;
import com.sollenex.android.stock.stockdetail.subpage.StockDetailFinancePage;
import com.sollenex.android.stock.stockdetail.subpage.SDPageFundFragment;
import com.sollenex.android.stock.stockdetail.subpage.FundHistoryFragment;
import com.sollenex.android.stock.stockdetail.subpage.StockReportFragment;
import com.sollenex.android.stock.stockdetail.subpage.f10.F10Fragment;
import com.sollenex.android.stock.stockdetail.subpage.f10.HsF10Fragment;
import com.sollenex.android.stock.stockdetail.subpage.f10.KcbF10Fragment;
import com.sollenex.android.stock.stockdetail.subpage.f10.FundInfoFragment;
import com.sollenex.android.stock.stockdetail.subpage.status.NewsStatusFragment;
import com.sollenex.android.stock.stockdetail.subpage.status.NoticeStatusFragment;
import com.sollenex.android.stock.stockdetail.subpage.status.StockStatusListFragment;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

import java.util.HashMap;

public class TabPageController {

    /**
     * Keyed by tab title, with one page per title for this controller. Every TabTitle has a case
     * in getPage, so once a page is stored non-null, each later lookup returns that same fragment.
     */
    private HashMap<TabTitle, BaseStockDetailFragment> pageCache = new HashMap<>();
    private Context context;
    private StockQuote quote;
    private int position;

    public TabPageController(Context context, StockQuote quote, int position) {
        this.context = context;
        this.quote = quote;
        this.position = position;
    }

    /**
     * The order of the returned array is the tab order. Types with no case, including unknown
     * ones, fall through to the default list of seven tabs, the only list that contains REPORT.
     */
    public TabTitle[] getTabTitles() {
        switch (quote.type) {
            case 0:
            case 30:
                return new TabTitle[]{TabTitle.STATUS, TabTitle.FUND, TabTitle.NEWS, TabTitle.NOTICE, TabTitle.F10, TabTitle.FINANCE};
            case 12:
                // Matched case-insensitively, so "sh000001" also qualifies. That symbol gets
                // CHANGES as its second tab; other type 12 quotes get the same list without it.
                if ("SH000001".equalsIgnoreCase(quote.symbol)) {
                    return new TabTitle[]{TabTitle.STATUS, TabTitle.CHANGES, TabTitle.NEWS, TabTitle.NOTICE, TabTitle.ETF};
                }
                return new TabTitle[]{TabTitle.STATUS, TabTitle.NEWS, TabTitle.NOTICE, TabTitle.ETF};
            case 3:
            case 31:
                return new TabTitle[]{TabTitle.STATUS, TabTitle.NEWS, TabTitle.NOTICE, TabTitle.ETF};
            case 7:
                return new TabTitle[]{TabTitle.STATUS, TabTitle.NEWS};
            case 4:
            case 5:
            case 6:
            case 13:
            case 14:
            case 15:
            case 32:
            case 33:
            case 34:
                return new TabTitle[]{TabTitle.STATUS, TabTitle.FUND, TabTitle.NEWS, TabTitle.NOTICE};
            // These three types get the only lists that do not begin with STATUS; COMPONENT comes
            // first.
            case 8:
            case 35:
            case 81:
                return new TabTitle[]{TabTitle.COMPONENT, TabTitle.STATUS, TabTitle.NEWS};

            case 17:
            case 26:
            case 60:
                return new TabTitle[]{TabTitle.STATUS, TabTitle.NEWS, TabTitle.NOTICE};
            case 27:
            case 28:
            case 61:
            case 82:
                return new TabTitle[]{TabTitle.STATUS, TabTitle.NEWS, TabTitle.NOTICE, TabTitle.F10};

            case 80:
                // Calling equals on the literal keeps a null subType from throwing. A null or any
                // other subType leaves out the F10 tab.
                if ("KCB".equals(quote.subType)) {
                    return new TabTitle[]{TabTitle.STATUS, TabTitle.NEWS, TabTitle.NOTICE, TabTitle.F10};
                }
                return new TabTitle[]{TabTitle.STATUS, TabTitle.NEWS, TabTitle.NOTICE};

            // FUND_HISTORY is offered only for these two types.
            case 23:
            case 24:
                return new TabTitle[]{TabTitle.STATUS, TabTitle.NEWS, TabTitle.NOTICE, TabTitle.FUND_HISTORY, TabTitle.F10};
            default:
                return new TabTitle[]{TabTitle.STATUS, TabTitle.FUND, TabTitle.NEWS, TabTitle.NOTICE, TabTitle.F10, TabTitle.FINANCE, TabTitle.REPORT};
        }
    }

    public BaseStockDetailFragment getPage(TabTitle title) {
        // A stored page skips creation, so each page keeps the quote and position it saw when it
        // was first requested.
        if (pageCache.get(title) != null) {
            return pageCache.get(title);
        }
        BaseStockDetailFragment page = null;
        switch (title) {
            case STATUS:
                page = StockStatusListFragment.newInstance(quote, title);
                break;
            case FUND:
                page = SDPageFundFragment.newInstance(quote, title, position);
                break;
            case F10:
                // An isHsF10Type type gets HsF10Fragment whatever its exchange or subType.
                // Otherwise the inner branch runs only when the exchange does not start with "DJ"
                // and either subType is KCB or the type is not a default F10 type; everything else
                // gets F10Fragment. For example, a KCB quote with a null exchange and a non-Hs
                // type enters the inner branch.
                boolean isHKHS = quote.exchange != null && quote.exchange.startsWith("DJ");
                boolean isKcb = "KCB".equals(quote.subType);
                if (StockTypeUtils.isHsF10Type(quote.type)) {
                    page = HsF10Fragment.newInstance(quote, title);
                } else if ((isKcb || !StockTypeUtils.isDefaultF10Type(quote.type)) && !isHKHS) {
                    // Inside the branch, the fund check comes first, so a fund quote with subType
                    // KCB still gets FundInfoFragment. A type that is neither fund nor KCB ends in
                    // HsF10Fragment.
                    if (StockTypeUtils.isFundType(quote.type)) {
                        page = FundInfoFragment.newInstance(quote, title);
                    } else if (isKcb) {
                        page = KcbF10Fragment.newInstance(quote, title);
                    } else if (StockTypeUtils.isKcbF10Type(quote.type)) {
                        page = KcbF10Fragment.newInstance(quote, title);
                    } else {
                        page = HsF10Fragment.newInstance(quote, title);
                    }
                } else {
                    page = F10Fragment.newInstance(quote, title);
                }
                break;
            case ETF:
                page = StockDetailEtfPage.newInstance(quote, title);
                break;
            case FINANCE:
                page = StockDetailFinancePage.newInstance(quote, title);
                break;
            case REPORT:
                page = StockReportFragment.newInstance(quote, title);
                break;
            case FUND_HISTORY:
                page = FundHistoryFragment.newInstance(quote, title);
                break;
            case NEWS:
                page = NewsStatusFragment.newInstance(quote, title);
                break;
            case NOTICE:
                page = NoticeStatusFragment.newInstance(quote, title);
                break;
            case COMPONENT:
                page = SDPageComponentFragment.newInstance(quote, title);
                break;
            case CHANGES:
                page = StockChangesFragment.newInstance(quote, title);
                break;
        }


        // Each newly built page is stored, so the next call for this title returns this same
        // instance.
        pageCache.put(title, page);
        return page;
    }


    /**
     * Each constant carries the label text for its tab. Declaration order is not the tab order,
     * which getTabTitles sets for each quote type.
     */
    public enum TabTitle {
        COMPONENT("成分股"),
        STATUS("讨论"),
        FUND("资金"),
        NEWS("资讯"),
        NOTICE("公告"),
        F10("简况"),
        REPORT("研报"),
        FINANCE("财务"),
        FUND_HISTORY("净值"),
        ETF("相关ETF"),
        CHANGES("异动");

        TabTitle(String s) {
            this.value = s;
        }

        public String value;
    }

}
