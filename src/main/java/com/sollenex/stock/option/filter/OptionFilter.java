/*
 * Narrows a list of option chain rows by the criteria in a static OptionSelectInfo that all
 * callers share: first by moneyness for a put or call style, then by minimum volume, then by
 * minimum open interest, each pass taking the previous pass's result. setSelectInfo has to run
 * before filterOptions, because the static value is read on every call. An empty criterion leaves
 * the list as it stands.
 */
package com.sollenex.stock.option.filter;

import android.text.TextUtils;

import com.sollenex.stock.option.model.OptionChain;
import com.sollenex.stock.option.model.OptionSelectInfo;

import java.util.ArrayList;
import java.util.List;

public class OptionFilter {
    private static OptionSelectInfo selectInfo;

    public static void setSelectInfo(OptionSelectInfo selectInfo) {
        OptionFilter.selectInfo = selectInfo;
    }

    /**
     * Returns null, not an empty list, when no criteria are set or the input is empty. Otherwise
     * it returns what the three passes leave, which may be empty, or may be the very same list
     * object when every criterion is blank.
     */
    public static List<OptionChain> filterOptions(List<OptionChain> options, double currentPrice) {
        if (selectInfo != null) {
            if (options.size() > 0) {
                String moneyness = selectInfo.getMoneyness();
                String style = selectInfo.getStyle();
                String volumn = selectInfo.getVolumn();
                String openInterest = selectInfo.getOpen_interest();
                options = OptionFilter.filterByMoneyness(style, moneyness, options, currentPrice);
                options = OptionFilter.filterByVolume(volumn, options);
                options = OptionFilter.filterByOpenInterest(openInterest, options);
                return options;
            }
        }
        return null;
    }

    /**
     * Keeps a row when at least one non-null contract has open interest strictly above the parsed
     * threshold. The break adds the row once even if several contracts pass. A non-numeric
     * threshold makes Integer.parseInt throw NumberFormatException.
     */
    private static List<OptionChain> filterByOpenInterest(String openInterest, List<OptionChain> options) {
        if (TextUtils.isEmpty(openInterest) || options.size() <= 0) {
            return options;
        }
        List<OptionChain> selected = new ArrayList<>();
        int selectOpenInterest = Integer.parseInt(openInterest);
        for (OptionChain option : options) {
            for (OptionChain.Contracts.Contract contract : option.getItems()) {
                if (contract == null) continue;
                if (contract.getOpenInterest() > selectOpenInterest) {
                    selected.add(option);
                    break;
                }
            }
        }
        return selected;
    }

    /**
     * Same rule as the open-interest pass, applied to volume: with threshold "100", a row whose
     * contracts have volumes 50 and 150 is kept once, while one with 100 and 80 is dropped because
     * the test is strict.
     */
    private static List<OptionChain> filterByVolume(String volumn, List<OptionChain> options) {
        if (TextUtils.isEmpty(volumn) || options.size() <= 0) {
            return options;
        }
        List<OptionChain> selected = new ArrayList<>();
        int selectVolume = Integer.parseInt(volumn);
        for (OptionChain option : options) {
            for (OptionChain.Contracts.Contract contract : option.getItems()) {
                if (contract == null) continue;
                if (contract.getVolume() > selectVolume) {
                    selected.add(option);
                    break;
                }
            }
        }
        return selected;
    }

    /**
     * A style other than "PUT" or "CALL" returns the input unchanged. A known style with a
     * moneyness other than "inside" or "outside" returns an empty list.
     */
    private static List<OptionChain> filterByMoneyness(String style, String moneyness, List<OptionChain> options, double stockPrice) {
        if (TextUtils.isEmpty(moneyness) || TextUtils.isEmpty(style)) {
            return options;
        }
        List<OptionChain> selected = new ArrayList<>();
        switch (style) {
            case "PUT":
                if (TextUtils.equals(moneyness, "inside")) {
                    for (OptionChain option : options) {
                        // For a put at price 10, a distance of 12 is inside and 10 or 8 is
                        // outside. The call branch reverses the test, so 8 is inside and 10 or 12
                        // is outside.
                        if (option.getDistance() > stockPrice) {
                            selected.add(option);
                        }
                    }
                } else if (TextUtils.equals(moneyness, "outside")) {
                    for (OptionChain option : options) {
                        if (option.getDistance() <= stockPrice) {
                            selected.add(option);
                        }
                    }
                }

                return selected;
            case "CALL":
                if (TextUtils.equals(moneyness, "inside")) {
                    for (OptionChain option : options) {
                        if (option.getDistance() < stockPrice) {
                            selected.add(option);
                        }
                    }
                } else if (TextUtils.equals(moneyness, "outside")) {
                    for (OptionChain option : options) {
                        if (option.getDistance() >= stockPrice) {
                            selected.add(option);
                        }
                    }
                }
                return selected;
            default:
                break;
        }
        return options;
    }

}
