package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A broker account the user bound for trading: aid is the account's id on our side, tid names the
 * broker, realAccountId is the account number at the broker.
 */
public class TradeAccount implements Parcelable {

    /** Broker ids. */
    public static final String TID_PA = "PAMID";

    /** bondStatus of an account whose binding went through. */
    public static final String BOND_STATUS_SUCCESS = "SUCCESS";

    /** How the account trades: in a web page, or through the broker's own SDK. */
    public static final String TRADE_TYPE_SDK = "SDK";

    private String aid;
    private String tid;
    private String realAccountId;
    private String bondStatus;
    private String tradeType;
    private TradeBroker tradeBroker;
    private List<HKTradeableAccount> hkTradeableAccounts;

    public TradeAccount() {
    }

    protected TradeAccount(Parcel in) {
        this.aid = in.readString();
        this.tid = in.readString();
        this.realAccountId = in.readString();
        this.bondStatus = in.readString();
        this.tradeType = in.readString();
        this.tradeBroker = in.readParcelable(TradeBroker.class.getClassLoader());
        this.hkTradeableAccounts = in.createTypedArrayList(HKTradeableAccount.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.aid);
        dest.writeString(this.tid);
        dest.writeString(this.realAccountId);
        dest.writeString(this.bondStatus);
        dest.writeString(this.tradeType);
        dest.writeParcelable(this.tradeBroker, flags);
        dest.writeTypedList(this.hkTradeableAccounts);
    }

    public static final Creator<TradeAccount> CREATOR = new Creator<TradeAccount>() {
        @Override
        public TradeAccount createFromParcel(Parcel source) {
            return new TradeAccount(source);
        }

        @Override
        public TradeAccount[] newArray(int size) {
            return new TradeAccount[size];
        }
    };

    /** Whether the account is with the broker whose token the H5 trade pages ask for. */
    public boolean isPA() {
        return TID_PA.equals(tid);
    }

    /** Whether trading goes through the broker's SDK rather than its web pages. */
    public boolean isSDKAccount() {
        return TRADE_TYPE_SDK.equalsIgnoreCase(tradeType);
    }

    /** Whether the binding of the account succeeded, so it can be logged out of. */
    public boolean isSuccessBondStatus() {
        return BOND_STATUS_SUCCESS.equalsIgnoreCase(bondStatus);
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getRealAccountId() {
        return realAccountId;
    }

    public void setRealAccountId(String realAccountId) {
        this.realAccountId = realAccountId;
    }

    public String getBondStatus() {
        return bondStatus;
    }

    public void setBondStatus(String bondStatus) {
        this.bondStatus = bondStatus;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public TradeBroker getTradeBroker() {
        return tradeBroker;
    }

    public void setTradeBroker(TradeBroker tradeBroker) {
        this.tradeBroker = tradeBroker;
    }

    public List<HKTradeableAccount> getHkTradeableAccounts() {
        return hkTradeableAccounts;
    }

    public void setHkTradeableAccounts(List<HKTradeableAccount> hkTradeableAccounts) {
        this.hkTradeableAccounts = hkTradeableAccounts;
    }

    /**
     * A sub-account of the account that may trade Hong Kong stocks.
     */
    public static class HKTradeableAccount implements Parcelable {

        public static final String EXCHANGE_SH = "SHEX";
        public static final String EXCHANGE_SZ = "SZEX";

        /** The shareholder account number. */
        private String id;
        /** The exchange the account is opened at: SHEX or SZEX. */
        private String exchange;
        /** Whether the account may trade through the Hong Kong connect. */
        private boolean hkTradePrivilege;

        public String getId() {
            return id;
        }

        public String getExchange() {
            return exchange;
        }

        public boolean hasHkTradePrivilege() {
            return hkTradePrivilege;
        }

        public boolean isSHExchange() {
            return EXCHANGE_SH.equals(exchange);
        }

        public boolean isSZExchange() {
            return EXCHANGE_SZ.equals(exchange);
        }

        public HKTradeableAccount() {
        }

        protected HKTradeableAccount(Parcel in) {
            this.id = in.readString();
            this.exchange = in.readString();
            this.hkTradePrivilege = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.exchange);
            dest.writeByte(this.hkTradePrivilege ? (byte) 1 : (byte) 0);
        }

        public static final Creator<HKTradeableAccount> CREATOR = new Creator<HKTradeableAccount>() {
            @Override
            public HKTradeableAccount createFromParcel(Parcel source) {
                return new HKTradeableAccount(source);
            }

            @Override
            public HKTradeableAccount[] newArray(int size) {
                return new HKTradeableAccount[size];
            }
        };
    }
}
