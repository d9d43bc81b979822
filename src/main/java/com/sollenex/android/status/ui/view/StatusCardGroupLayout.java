package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.community.model.Card;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.publictimeline.ui.view.TimeLineStockTag;
import com.sollenex.android.status.ui.model.StockTagInfo;
import com.sollenex.color.StockColorHelper;

/**
 * The trade opportunity of a status: the stock that its stock card names, in the rise colour of
 * the reader's colour mode; a tap opens the stock ("/S/{symbol}"), its follow button asks the page
 * to follow or unfollow it (messages 110 and 111, as the card's clientFollow says). Hidden without
 * a stock card.
 */
public class StatusCardGroupLayout extends StatusCardView {

    private final TextView stockView;
    private final TextView followView;
    private WeakHandler msgHandler;

    public StatusCardGroupLayout(Context context) {
        this(context, null);
    }

    public StatusCardGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        stockView = addText(14, 0, 1);
        stockView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        followView = addText(14, GREY, 1);
        followView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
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
        followView.setText(card.clientFollow == 1 ? R.string.status_detail_followed : R.string.status_detail_follow);
        followView.setOnClickListener(v -> {
            if (msgHandler != null) {
                msgHandler.sendMessage(msgHandler.obtainMessage(card.clientFollow == 1 ? 111 : 110, symbol));
            }
        });
    }
}
