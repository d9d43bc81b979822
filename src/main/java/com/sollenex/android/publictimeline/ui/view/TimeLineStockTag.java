package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.community.model.Card;
import com.sollenex.android.status.ui.model.StockTagInfo;
import com.sollenex.color.StockColorHelper;

/**
 * The stock tag of a timeline row: the name and text of the stock that a "short_stock" card
 * names, in the rise colour; a tap opens the stock ("/S/{param}").
 */
public class TimeLineStockTag extends TextView {

    public TimeLineStockTag(Context context) {
        super(context);
    }

    public TimeLineStockTag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The card's data as a stock tag, or null when the card has no data or its data isn't a JSON
     * object.
     */
    public static StockTagInfo getStockTagInfo(Card card) {
        if (card == null || TextUtils.isEmpty(card.data)) {
            return null;
        }
        try {
            return GsonProvider.getGson().fromJson(card.data, StockTagInfo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The same as getStockTagInfo. */
    public static StockTagInfo parseStockInfo(Card card) {
        return getStockTagInfo(card);
    }

    public void bind(StockColorHelper colorHelper, Card card, long statusId) {
        StockTagInfo info = getStockTagInfo(card);
        if (info == null) {
            setVisibility(GONE);
            return;
        }
        String name = info.name != null ? info.name : "";
        setText(info.text != null ? name + " " + info.text : name);
        setTextColor(colorHelper.getRiseColor());
        setOnClickListener(TextUtils.isEmpty(card.param) ? null
                : v -> UrlRouter.route("/S/" + card.param, getContext()));
    }
}
