package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.community.model.Card;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.publictimeline.ui.view.TimeLineStockTag;
import com.sollenex.android.status.ui.model.StockTagInfo;
import com.sollenex.color.StockColorHelper;

/**
 * The trade opportunity of a status: the stock that its stock card names, in the rise colour of
 * the reader's colour mode; a tap opens the stock ("/S/{symbol}"). Hidden without a stock card.
 */
public class StatusCardGroupLayout extends StatusCardView {

    private final TextView stockView;
    private WeakHandler msgHandler;

    public StatusCardGroupLayout(Context context) {
        this(context, null);
    }

    public StatusCardGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        stockView = addText(14, 0, 1);
    }

    public void setMsgHandler(WeakHandler msgHandler) {
        this.msgHandler = msgHandler;
    }

    public void bind(StockColorHelper colorHelper, Status status, int position) {
        Card card = status.getCard();
        StockTagInfo info = card != null && card.type != null && card.type.contains("stock")
                ? TimeLineStockTag.getStockTagInfo(card) : null;
        if (info == null || TextUtils.isEmpty(card.param)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        String name = info.name != null ? info.name : card.param;
        stockView.setText(info.text != null ? name + " " + info.text : name);
        stockView.setTextColor(colorHelper.getRiseColor());
        final String symbol = card.param;
        stockView.setOnClickListener(v -> UrlRouter.route("/S/" + symbol, getContext()));
    }
}
