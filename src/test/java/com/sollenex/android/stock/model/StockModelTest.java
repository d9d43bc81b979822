/*
 * Plain JUnit tests, with no Robolectric runner, of the stock model classes. They cover
 * OldPortFolio rows parsed by the app's Gson, copies of TopListBean and ItemSwitchBean, the
 * StockRank order and rank-type helpers, and the figure list of F10IndustryCompareBean.DataBean.
 * Each test builds its inputs inline and checks getters directly.
 */
package com.sollenex.android.stock.model;

import com.rensara.framework.base.json.GsonProvider;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class StockModelTest {

    @Test
    public void rankRowsReadTheSortKeysAsNames() {
        // The JSON gives type as a string, and pe_ttm is read back both as text through getPe_ttm
        // and as a double through getPeTtm. The asserts below check the two side by side, along
        // with value coming out through getHotValue.
        OldPortFolio row = GsonProvider.getGson().fromJson("{\"symbol\":\"SH600519\",\"type\":\"11\",\"percent\":1.5,"
                + "\"pe_ttm\":30.25,\"pb_ttm\":8.1,\"market_capital\":2.1E12,\"main_net_inflows\":-3.5,"
                + "\"issue_date_ts\":1000,\"value\":88}", OldPortFolio.class);
        assertEquals(1.5, row.getPercentage(), 0);
        assertEquals("30.25", row.getPe_ttm());
        assertEquals(30.25, row.getPeTtm(), 0);
        assertEquals(8.1, row.getPbTtm(), 0);
        assertEquals(2.1E12, row.getMarketCapital(), 0);
        assertEquals(-3.5, row.getMainNetInflows(), 0);
        assertEquals(1000L, row.issue_date_ts);
        assertEquals(88, row.getHotValue(), 0);
        // No growth-rate field is in the JSON, so the getter yields null rather than a zero.
        assertNull(row.getGrowthRateYear());
    }

    @Test
    public void aMissingPeIsShownAsZeroText() {
        assertEquals("0", new OldPortFolio().getPe_ttm());
    }

    @Test
    public void settingCopiesAreIndependent() {
        TopListBean bean = new TopListBean("rise", SwitchSetting.ON, 1);
        bean.setUpdateTime(99L);
        // Setting the copy's switch to OFF must leave the original ON, while type and update time
        // carry over to the copy. The same independence is then checked for ItemSwitchBean's name.
        TopListBean copy = bean.copy();
        copy.setOnOff(SwitchSetting.OFF);
        assertEquals(SwitchSetting.ON, bean.getOnOff());
        assertEquals("rise", copy.getType());
        assertEquals(99L, copy.getUpdateTime());

        ItemSwitchBean notice = new ItemSwitchBean();
        notice.setType("notice");
        notice.setName("Notices");
        ItemSwitchBean noticeCopy = notice.copy();
        noticeCopy.setName("changed");
        assertEquals("Notices", notice.getName());
        assertEquals("notice", noticeCopy.getType());
    }

    @Test
    public void rankOrdersFlipWithinTheirPair() {
        // The asserts trace nextOrderType: 1 maps to 2 and 98 to 97, each flipping within its
        // pair, while 44 maps to itself. supportUpdateOrder is false for that same 44.
        assertEquals(2, StockRank.nextOrderType(1));
        assertEquals(97, StockRank.nextOrderType(98));
        assertEquals(44, StockRank.nextOrderType(44));
        assertEquals(true, StockRank.isRiseRankType(21));
        assertEquals(false, StockRank.isRiseRankType(22));
        assertEquals(false, StockRank.supportUpdateOrder(44));
        assertEquals(true, StockRank.isUS(12));
        // convertToStockRank gives each converted row the rank type passed in, here 17.
        assertEquals(17, StockRank.convertToStockRank(java.util.Collections.singletonList(new OldPortFolio()), 17).get(0).getRankType());
    }

    @Test
    public void industryFiguresComeAsOneListInChartOrder() {
        // Only pettm and totalShares are set, yet getDataList still has ten slots. pettm is in
        // slot 0 and totalShares in slot 9, and the figures left unset, such as slot 1, stay null
        // rather than zero.
        F10IndustryCompareBean.DataBean avg = GsonProvider.getGson().fromJson("{\"pettm\":12.5,\"totalShares\":3}",
                F10IndustryCompareBean.DataBean.class);
        assertEquals(10, avg.getDataList().size());
        assertEquals(12.5, avg.getDataList().get(0), 0);
        assertNull(avg.getDataList().get(1));
        assertEquals(3, avg.getDataList().get(9), 0);
    }
}
