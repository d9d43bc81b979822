/*
 * Pairs the sell and buy sides of one level and builds both from a PankouEvent. fromTradeData
 * returns a pair with two labelled sides. It fills amounts, counts and entries only when the
 * event's trade items reach the requested level.
 */
package com.sollenex.android.stock.view.level2;

import com.sollenex.temp.stock.StockTradePankou;
import com.sollenex.temp.stock.event.PankouEvent;

import java.util.ArrayList;
import java.util.List;

public class PankouLevelPair {
    public PankouLevel firstSide;  // 卖方
    public PankouLevel secondSide; // 买方

    public void setFirstSide(PankouLevel fistSide) {
        this.firstSide = fistSide;
    }

    public void setSecondSide(PankouLevel secondSide) {
        this.secondSide = secondSide;
    }

    /**
     * @param targetLevel 档位，从 1 开始，对应列表索引 targetLevel - 1
     */
    public static PankouLevelPair fromTradeData(PankouEvent event, int targetLevel) {
        PankouLevelPair level = new PankouLevelPair();

        PankouLevel sellLevel = new PankouLevel();
        PankouLevel buyLevel = new PankouLevel();

        sellLevel.setLabel("卖" + targetLevel);
        buyLevel.setLabel("买" +targetLevel);

        // Example: targetLevel 3 needs at least 3 trade items and reads index 2; otherwise both
        // sides keep a zero amount, a zero count and an empty entry list.
        if (event.pankou != null && event.pankou.getTradeItems() != null && event.pankou.getTradeItems().size() > (targetLevel - 1)) {
            StockTradePankou.PankouTradeItem item = event.pankou.getTradeItems().get(targetLevel - 1);
            sellLevel.setAmount(item.getSellVolume());
            sellLevel.setCount(item.getSellNumber());
            List<OrderItem> sellList = new ArrayList<>();
            // Sell entries come from getAsk1 whatever targetLevel is; each string becomes an
            // OrderItem with only its text set.
            if (event.pankou.getAsk1() != null) {
                for (String num : event.pankou.getAsk1()) {
                    OrderItem orderItem = new OrderItem();
                    orderItem.setText(num);
                    sellList.add(orderItem);
                }
            }
            sellLevel.setEntries(sellList);

            buyLevel.setAmount(item.getBuyVolume());
            buyLevel.setCount(item.getBuyNumber());
            List<OrderItem> buyList = new ArrayList<>();

            // Buy entries likewise come from getBid1 whatever the level.
            if (event.pankou.getBid1() != null) {
                for (String num : event.pankou.getBid1()) {
                    OrderItem orderItem = new OrderItem();
                    orderItem.setText(num);
                    buyList.add(orderItem);
                }
            }
            buyLevel.setEntries(buyList);
        }
        // Sell goes in firstSide and buy in secondSide; HSLevel2PanKouView relies on this order to
        // put buy on the left.
        level.setFirstSide(sellLevel);
        level.setSecondSide(buyLevel);
        return level;
    }
}
