/*
 * Parses three rows with Gson, sorts them under each sort type and compares the order as one
 * string of symbols. The sort type is static state set through setSortType and read by every row's
 * comparison, so resetSort puts it back to NET_BUY_UP after each test.
 */
package com.sollenex.android.stock.winnerslist.bean;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class WinnerListSymbolDataTest {

    /**
     * Row B has no percent, which is the missing value the second test relies on.
     */
    private final List<WinnerListSymbolData> rows = GsonProvider.getGson().fromJson(
            "[{\"symbol\":\"A\",\"percent\":1.5,\"netBuy\":-2},{\"symbol\":\"B\",\"netBuy\":9},"
                    + "{\"symbol\":\"C\",\"percent\":-3,\"netBuy\":4}]",
            new TypeToken<ArrayList<WinnerListSymbolData>>() {
            }.getType());

    @After
    public void resetSort() {
        WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.NET_BUY_UP);
    }

    @Test
    public void downSortsFromTheTopAndUpFromTheBottom() {
        WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.NET_BUY_DOWN);
        Collections.sort(rows);
        // The netBuy values 9, 4 and -2 give B, C, A from the highest, and the up sort reverses
        // that.
        assertEquals("BCA", symbols());
        WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.NET_BUY_UP);
        Collections.sort(rows);
        assertEquals("ACB", symbols());
    }

    @Test
    public void rowsWithoutTheValueGoLastEitherWay() {
        WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.CHANGE_DOWN);
        Collections.sort(rows);
        // Percents 1.5 and -3 put A before C when descending and C before A when ascending. B,
        // which has no percent, stays last both ways.
        assertEquals("ACB", symbols());
        WinnerListSymbolData.setSortType(WinnerListSymbolData.SortType.CHANGE_UP);
        Collections.sort(rows);
        assertEquals("CAB", symbols());
    }

    private String symbols() {
        StringBuilder out = new StringBuilder();
        for (WinnerListSymbolData row : rows) {
            out.append(row.getSymbol());
        }
        return out.toString();
    }
}
