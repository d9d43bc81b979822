package com.sollenex.android.stock.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a ranking list: the ranked stock (or, on the A/H list, the A/H pair) and the list's
 * rank type. Rank types 1/2, 11/12 and 21/22 are the rise/fall lists of the A-share, US and Hong
 * Kong markets; 97/98 sort the A/H list by premium. In each pair the odd type sorts from the top.
 */
public class StockRank {

    private int rankType;
    private OldPortFolio portFolio;
    private AHStockQuote ahStockQuote;

    private static final int[][] ORDER_PAIRS = {{1, 2}, {11, 12}, {21, 22}, {97, 98}};

    /** Wraps each row of a list in a StockRank of the given rank type. */
    public static ArrayList<StockRank> convertToStockRank(List<OldPortFolio> portFolios, int rankType) {
        ArrayList<StockRank> ranks = new ArrayList<>();
        if (portFolios == null) {
            return ranks;
        }
        for (OldPortFolio portFolio : portFolios) {
            StockRank rank = new StockRank();
            rank.rankType = rankType;
            rank.portFolio = portFolio;
            ranks.add(rank);
        }
        return ranks;
    }

    public static boolean isUS(int rankType) {
        return rankType == 11 || rankType == 12;
    }

    public static boolean isHK(int rankType) {
        return rankType == 21 || rankType == 22;
    }

    /** Whether the list can be flipped between its top-down and bottom-up order. */
    public static boolean supportUpdateOrder(int rankType) {
        return pairOf(rankType) != null;
    }

    /** Whether the rank type sorts from the top (the rise side of its pair). */
    public static boolean isRiseRankType(int rankType) {
        int[] pair = pairOf(rankType);
        return pair != null && pair[0] == rankType;
    }

    /** The other order of the same list; a type without a pair stays as it is. */
    public static int nextOrderType(int rankType) {
        int[] pair = pairOf(rankType);
        if (pair == null) {
            return rankType;
        }
        return pair[0] == rankType ? pair[1] : pair[0];
    }

    private static int[] pairOf(int rankType) {
        for (int[] pair : ORDER_PAIRS) {
            if (pair[0] == rankType || pair[1] == rankType) {
                return pair;
            }
        }
        return null;
    }

    public int getRankType() {
        return rankType;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public OldPortFolio getPortFolio() {
        return portFolio;
    }

    public void setPortFolio(OldPortFolio portFolio) {
        this.portFolio = portFolio;
    }

    public AHStockQuote getAhStockQuote() {
        return ahStockQuote;
    }

    public void setAhStockQuote(AHStockQuote ahStockQuote) {
        this.ahStockQuote = ahStockQuote;
    }

}
