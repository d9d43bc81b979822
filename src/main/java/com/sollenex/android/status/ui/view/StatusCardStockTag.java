/*
 * Shows one line naming the stock a status card points to, in the helper's rise colour, and makes
 * the whole card a link to that stock. bind reads the card twice: TimeLineStockTag supplies the
 * shown name and text, and the card's param supplies the symbol that the tap uses.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.publictimeline.ui.view.TimeLineStockTag;
import com.sollenex.android.status.ui.model.StockTagInfo;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.stock.Stock;

/**
 * The stock that a status's "short_stock" card names, with its text, in the rise colour; a tap
 * opens the stock ("/S/{param}") and tells the page (message 113: "stock", "status_id").
 */
public class StatusCardStockTag extends StatusCardView {

    private final TextView textView;

    public StatusCardStockTag(Context context) {
        this(context, null);
    }

    public StatusCardStockTag(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 14sp, one line ending in an ellipsis; the colour is left unset here (0) because bind
        // sets it.
        textView = addText(14, 0, 1);
    }

    public void bind(StockColorHelper colorHelper, Status status) {
        StockTagInfo info = TimeLineStockTag.getStockTagInfo(status.getCard());
        String name = info == null || info.name == null ? "" : info.name;
        // With name "N" and text "T" the line reads "N T"; a null text leaves just the name, and a
        // null info leaves the line empty.
        textView.setText(info != null && info.text != null ? name + " " + info.text : name);
        textView.setTextColor(colorHelper.getRiseColor());
        String symbol = status.getCard().param;
        // Each bind replaces the listener, so a reused view opens the stock of the last status
        // bound; the Stock sent with message 113 carries the name as shown, which may be empty.
        setOnClickListener(v -> {
            UrlRouter.route("/S/" + symbol, getContext());
            if (msgDispatcher != null) {
                Message message = msgDispatcher.obtainMessage(113);
                Bundle data = new Bundle();
                data.putParcelable("stock", new Stock(name, symbol));
                data.putLong("status_id", status.getStatusId());
                message.setData(data);
                msgDispatcher.sendMessage(message);
            }
        });
    }
}
