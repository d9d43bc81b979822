/*
 * Turns screen, market, area, category and result states into fixed integer codes. It can also tag
 * an intent with where navigation came from, and can record a symbol-view event through
 * EventTracker. The methods are independent statics and share no state apart from the extra-key
 * constants.
 */
package com.sollenex.android.base;

import android.content.Context;
import android.content.Intent;

import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.search.SearchActivity;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.cube.model.Market;
import com.sollenex.android.message.ChatActivity;
import com.sollenex.android.stock.StockSearchActivity;

public class RouteCodeUtil {

    private final static String EXTRA_COME_FROM_ACTIVITY = "extra_come_from_activity";
    private final static String EXTRA_COME_FROM_TAB = "extra_come_from_tab";

    private final static String EXTRA_COME_FROM_TYPE = "extra_come_from_type";

    public static int getDefaultCode() {
        return 315;
    }

    /**
     * Types 1, 2 and 3 give 311, 331 and 341, the same codes getMarketTypeCode gives for CN, US
     * and HK; any other type gives 0.
     */
    public static int getSourceCode(int type) {
        int source = 0;
        switch (type) {
            case 1:
                source = 311;
                break;
            case 2:
                source = 331;
                break;
            case 3:
                source = 341;
                break;
            default:
                source = 0;
                break;
        }
        return source;

    }

    /**
     * For type 1, a failure always gives 81. A success with errorCode 1 gives 215. A success with
     * errorCode -1 maps the answer: for example, answer -5 gives 212. Any other answer or
     * errorCode stays 0. Type 2 ignores errorCode: success with answer -110 or -17 gives 221 or
     * 222, and failure gives 82. Other types give 0.
     */
    public static int getErrorCode(int type, int answer, int errorCode, boolean isSucess) {
        int code = 0;
        switch (type) {
            case 1:
                if (errorCode == -1 && isSucess) {
                    if (answer == -1) {
                        code = 211;
                    } else if (answer == -5) {
                        code = 212;
                    } else if (answer == -7) {
                        code = 213;
                    } else if (answer == -6) {
                        code = 214;
                    }
                } else if (errorCode == 1 && isSucess) {
                    code = 215;
                } else if (!isSucess) {
                    code = 81;
                }
                break;
            case 2:
                if (answer == -110 && isSucess) {
                    code = 221;
                } else if (answer == -17 && isSucess) {
                    code = 222;
                } else if (!isSucess) {
                    code = 82;
                }
                break;
            default:
                code = 0;
                break;
        }
        return code;
    }

    /**
     * Several category groups share a code: for example, 12 and 110 both give 335, and 104 gives
     * 316. Any category not listed gives 0.
     */
    public static int getCategoryCode(int category) {
        switch (category) {
            case 1:
            case 2:
                return 313;
            case 10:
                return 313;
            case 11:
            case 12:
            case 13:
                return 335;
            case 20:
                return 313;
            case 21:
            case 22:
                return 346;
            case 25:
            case 26:
            case 27:
                return 346;
            case 30:
                return 361;
            case 41:
            case 42:
            case 43:
            case 44:
                return 371;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return 316;
            case 102:
            case 104:
                return 316;
            case 99:
            case 100:
                return 351;
            case 92:
            case 95:
            case 97:
                return 351;
            case 110:
            case 180:
            case 15:
            case 17:
                return 335;
            default:
                return 0;
        }
    }

    public static int getSecondaryCode() {
        return 343;
    }

    /**
     * The cases fall through when they don't return. For "AREA", CN gives 323; otherwise the
     * checks of the next case apply, so US gives 334. The default then gives 345 for HK and 321
     * for anything else, so ("HK", "0003") gives 345. A null areaType makes the string switch
     * throw NullPointerException.
     */
    public static int getAreaCode(String marketType, String areaType) {
        switch (areaType) {
            case "AREA":
                if (Market.CN.toString().equals(marketType)) {
                    return 323;
                }
            case "0003":
            case "0004":
                if (Market.CN.toString().equals(marketType)) {
                    return 322;
                } else if (Market.US.toString().equals(marketType)) {
                    return 334;
                }
            default:
                if (Market.US.toString().equals(marketType)) {
                    return 333;
                } else if (Market.HK.toString().equals(marketType)) {
                    return 345;
                }
                return 321;
        }
    }

    /**
     * A null marketType throws NullPointerException in the string switch; an unmatched string
     * gives 0.
     */
    public static int getMarketTypeCode(String marketType) {
        switch (marketType) {
            case "US": // 美股
                return 331;
            case "HK": // 港股
                return 341;
            case "CN": // 沪深
                return 311;
            default: // 未知
                return 0;
        }
    }

    public static int getUnknownCode() {
        return 41;
    }


    public static int getFallbackTypeCode() {
        return 12;
    }

    /**
     * Changes the given intent and returns that same intent, leaving it untouched when from is
     * null. The checks run in order. StatusDetailActivity sets type 12 and ChatActivity sets type
     * 72. The three search screens set type 41. MainActivity stores its static comeFromTab as a
     * string tab extra. Any other context stores its class name.
     */
    public static Intent attachComeFrom(Context from, Intent intent) {
        if (from != null) {
            if (from instanceof StatusDetailActivity) {
                intent.putExtra(EXTRA_COME_FROM_TYPE, 12);
            } else if (from instanceof ChatActivity) {
                intent.putExtra(EXTRA_COME_FROM_TYPE, 72);
            } else if (from instanceof USearchActivity
                    || from instanceof StockSearchActivity
                    || from instanceof SearchActivity) {
                intent.putExtra(EXTRA_COME_FROM_TYPE, RouteCodeUtil.getUnknownCode());
            } else {
                if (from instanceof MainActivity) {
                    intent.putExtra(EXTRA_COME_FROM_TAB, String.valueOf(MainActivity.comeFromTab));
                } else {
                    intent.putExtra(EXTRA_COME_FROM_ACTIVITY, from.getClass().getName());
                }
            }
        }

        return intent;
    }

    /**
     * Sends an event built with the fixed ids 1600 and 133, carrying the symbol and a constant
     * "name" property of "91".
     */
    public static void trackSymbolView(String symbol) {
        TrackEvent event = new TrackEvent(1600, 133);
        event.addProperty("symbol", symbol);
        event.addProperty("name", String.valueOf(91));
        EventTracker.track(event);
    }
}
