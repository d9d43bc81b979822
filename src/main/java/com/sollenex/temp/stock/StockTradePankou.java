/*
 * Models one symbol's order book snapshot: summary figures, the first-level bid and ask order
 * lists, and a list of per-level trade items. PankouSubscription fills it from HTTP JSON.
 * buildVerticalItems turns the trade items into a display list, with sell levels above a separator
 * and buy levels below it. The snapshot and its trade items pass through Android Parcels, where
 * the write order must match the read order in each CREATOR.
 */
package com.sollenex.temp.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StockTradePankou implements Parcelable {

    @Expose
    private String symbol;
    @Expose
    private long timestamp;
    @Expose
    private Double price;
    @Expose
    private Double buyPct;
    @Expose
    private Double sellPct;
    @Expose
    private long diff;
    @Expose
    private Double ratio;
    @Expose
    private int level;
    /**
     * Null when the HTTP response lacked the list; after a round trip through a Parcel it is an
     * empty list instead, and the same holds for ask1.
     */
    @Expose
    private List<String> bid1;
    @Expose
    private List<String> ask1;
    private List<PankouTradeItem> tradeItems;


    public StockTradePankou() {
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getBuyPct() {
        return buyPct;
    }

    public void setBuyPct(Double buyPct) {
        this.buyPct = buyPct;
    }

    public Double getSellPct() {
        return sellPct;
    }

    public void setSellPct(Double sellPct) {
        this.sellPct = sellPct;
    }

    public void setDiff(long diff) {
        this.diff = diff;
    }

    public void setRatio(Double ratio) {
        this.ratio = ratio;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<String> getBid1() {
        return bid1;
    }

    public void setBid1(List<String> bid1) {
        this.bid1 = bid1;
    }

    public List<String> getAsk1() {
        return ask1;
    }

    public void setAsk1(List<String> ask1) {
        this.ask1 = ask1;
    }

    public List<PankouTradeItem> getTradeItems() {
        return tradeItems;
    }

    /**
     * True only for a non-null, non-empty list.
     */
    public boolean hasTradeItems(){
        return tradeItems != null && tradeItems.size() > 0;
    }

    /**
     * Builds level sell rows and level buy rows from the first level trade items, padding with
     * empty items when there are fewer. The sell rows are reversed so the highest level comes
     * first, followed by a type-1 separator and then the buy rows from level 1 down. For example,
     * level 2 gives [ask2, ask1, separator, bid1, bid2], which is 2*level+1 rows named with the
     * given prefix plus the 1-based level.
     */
    public List<VerticalPankouItem> buildVerticalItems(String bidName,String askName,int level){
        List<VerticalPankouItem> sellItems = new ArrayList<>();
        List<VerticalPankouItem> buyItems = new ArrayList<>();
        for(int i =0;i<level;i++){
            PankouTradeItem pankouTradeItem;
            if(tradeItems.size() <= i){
                pankouTradeItem = new PankouTradeItem();
            }else {
                pankouTradeItem = tradeItems.get(i);
            }
            VerticalPankouItem sellItem = new VerticalPankouItem();
            VerticalPankouItem buyItem = new VerticalPankouItem();
            sellItem.name = askName + (i + 1);
            // Reads the fields directly rather than through the getters, so padded or missing
            // values stay null instead of becoming 0.
            sellItem.price = pankouTradeItem.sellPrice;
            sellItem.volume = pankouTradeItem.sellVolume;

            buyItem.name = bidName + (i + 1);
            buyItem.price = pankouTradeItem.buyPrice;
            buyItem.volume = pankouTradeItem.buyVolume;
            sellItems.add(sellItem);
            buyItems.add(buyItem);
        }
        Collections.reverse(sellItems);
        List<VerticalPankouItem> ret = new ArrayList<>();
        ret.addAll(sellItems);
        VerticalPankouItem line = new VerticalPankouItem();
        line.type = 1;
        ret.add(line);
        ret.addAll(buyItems);
        return ret;
    }

    /**
     * Gives the same layout as buildVerticalItems, but every price and volume is null, so no
     * instance is needed; level 0 yields only the separator.
     */
    public static List<VerticalPankouItem> buildVerticalItemsStatic(String bidName,String askName,int level){
        List<VerticalPankouItem> sellItems = new ArrayList<>();
        List<VerticalPankouItem> buyItems = new ArrayList<>();
        for(int i =0;i<level;i++){
            PankouTradeItem pankouTradeItem = new PankouTradeItem();
            VerticalPankouItem sellItem = new VerticalPankouItem();
            VerticalPankouItem buyItem = new VerticalPankouItem();
            sellItem.name = askName + (i + 1);
            sellItem.price = pankouTradeItem.sellPrice;
            sellItem.volume = pankouTradeItem.sellVolume;

            buyItem.name = bidName + (i + 1);
            buyItem.price = pankouTradeItem.buyPrice;
            buyItem.volume = pankouTradeItem.buyVolume;
            sellItems.add(sellItem);
            buyItems.add(buyItem);
        }
        Collections.reverse(sellItems);
        List<VerticalPankouItem> ret = new ArrayList<>();
        ret.addAll(sellItems);
        VerticalPankouItem line = new VerticalPankouItem();
        line.type = 1;
        ret.add(line);
        ret.addAll(buyItems);
        return ret;
    }

    public void setTradeItems(List<PankouTradeItem> tradeItems) {
        this.tradeItems = tradeItems;
    }

    /**
     * The write order here is the read order in CREATOR, so a new field must go at the same
     * position in both. Boxed fields use writeValue so that nulls survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.symbol);
        dest.writeLong(this.timestamp);
        dest.writeValue(this.price);
        dest.writeValue(this.buyPct);
        dest.writeValue(this.sellPct);
        dest.writeLong(this.diff);
        dest.writeValue(this.ratio);
        dest.writeInt(this.level);
        dest.writeList(this.bid1);
        dest.writeList(this.ask1);
        dest.writeList(this.tradeItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StockTradePankou> CREATOR = new Creator<StockTradePankou>() {
        public StockTradePankou createFromParcel(Parcel source) {
            StockTradePankou t = new StockTradePankou();
            t.symbol = source.readString();
            t.timestamp = source.readLong();
            t.price = (Double) source.readValue(Double.class.getClassLoader());
            t.buyPct = (Double) source.readValue(Double.class.getClassLoader());
            t.sellPct = (Double) source.readValue(Double.class.getClassLoader());
            t.diff = source.readLong();
            t.ratio = (Double) source.readValue(Double.class.getClassLoader());
            t.level = source.readInt();
            // Each list is created as a new ArrayList before readList fills it, so a restored
            // object never holds a null list, even when the original did.
            t.bid1 = new ArrayList<>();
            source.readList(t.bid1,String.class.getClassLoader());
            t.ask1 = new ArrayList<>();
            source.readList(t.ask1,String.class.getClassLoader());
            t.tradeItems = new ArrayList<>();
            source.readList(t.tradeItems,PankouTradeItem.class.getClassLoader());
            return t;
        }

        public StockTradePankou[] newArray(int size) {
            return new StockTradePankou[size];
        }
    };

    /**
     * A display row: type 0 is a price level, and 1 is the separator line that buildVerticalItems
     * inserts between the sell and buy rows.
     */
    public static class VerticalPankouItem{
        public int type = 0;
        public String name;
        public Double price;
        public Long volume;

        @Override
        public String toString() {
            return "VerticalPankouItem{" +
                    "type=" + type +
                    ", name='" + name + '\'' +
                    ", price=" + price +
                    ", volume=" + volume +
                    '}';
        }
    }

    /**
     * One book level holding buy and sell price, volume and order count; all are boxed and may be
     * null.
     */
    public static class PankouTradeItem implements Parcelable{
        //买入价格
        private Double buyPrice;
        //卖出价格
        private Double sellPrice;
        //买入数量
        private Long buyVolume;
        //卖出数量
        private Long sellVolume;
        //买入单个价格的订单数量
        private Integer buyNumber;
        //卖出单个价格的订单数量
        private Integer sellNumber;

        public PankouTradeItem(){

        }

        /**
         * The six writeValue calls pair in order with the six readValue calls in CREATOR.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(this.buyPrice);
            dest.writeValue(this.sellPrice);
            dest.writeValue(this.buyVolume);
            dest.writeValue(this.sellVolume);
            dest.writeValue(this.buyNumber);
            dest.writeValue(this.sellNumber);
        }

        /**
         * Each getter returns zero in place of null; for example, an unset buyPrice reads as 0.0
         * and an unset buyVolume as 0.
         */
        public Double getBuyPrice() {
            return buyPrice == null?0:buyPrice;
        }

        public void setBuyPrice(Double buyPrice) {
            this.buyPrice = buyPrice;
        }

        public Double getSellPrice() {
            return sellPrice == null?0:sellPrice;
        }

        public void setSellPrice(Double sellPrice) {
            this.sellPrice = sellPrice;
        }

        public Long getBuyVolume() {
            return buyVolume == null?0:buyVolume;
        }

        public void setBuyVolume(Long buyVolume) {
            this.buyVolume = buyVolume;
        }

        public Long getSellVolume() {
            return sellVolume == null?0:sellVolume;
        }

        public void setSellVolume(Long sellVolume) {
            this.sellVolume = sellVolume;
        }

        public Integer getBuyNumber() {
            return buyNumber == null?0:buyNumber;
        }

        public void setBuyNumber(Integer buyNumber) {
            this.buyNumber = buyNumber;
        }

        public Integer getSellNumber() {
            return sellNumber == null?0:sellNumber;
        }

        public void setSellNumber(Integer sellNumber) {
            this.sellNumber = sellNumber;
        }

        @Override
        public String toString() {
            return "PankouTradeItem{" +
                    "buyPrice=" + buyPrice +
                    ", sellPrice=" + sellPrice +
                    ", buyVolume=" + buyVolume +
                    ", sellVolume=" + sellVolume +
                    ", buyNumber=" + buyNumber +
                    ", sellNumber=" + sellNumber +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PankouTradeItem> CREATOR = new Creator<PankouTradeItem>() {
            public PankouTradeItem createFromParcel(Parcel source) {
                PankouTradeItem t = new PankouTradeItem();
                t.buyPrice = (Double)source.readValue(Double.class.getClassLoader());
                t.sellPrice = (Double)source.readValue(Double.class.getClassLoader());
                t.buyVolume = (Long) source.readValue(Long.class.getClassLoader());
                t.sellVolume = (Long) source.readValue(Long.class.getClassLoader());
                t.buyNumber = (Integer) source.readValue(Integer.class.getClassLoader());
                t.sellNumber = (Integer) source.readValue(Integer.class.getClassLoader());
                return t;
            }

            public PankouTradeItem[] newArray(int size) {
                return new PankouTradeItem[size];
            }
        };
    }
}
