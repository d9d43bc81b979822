/*
 * Shows a promoted status as text over a 140dp picture, with a close button. bind keeps the status
 * and sets the text, the picture and a tap that routes to the promotion link. The close button
 * walks up to the list that holds the row, works out the row's data position and sends message 100
 * with the status through msgDispatcher.
 */
package com.sollenex.android.status.ui.view;

import android.content.Context;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.community.model.Status;

/**
 * A promoted status (mark 2): its picture and text; a tap opens the promotion's link, its close
 * button asks the page to drop it (message 100: the status, arg1 its position in the list's data).
 */
public class StatusCardAd extends StatusCardView {

    private final TextView textView;
    private final NetImageView imageView;
    private final ImageView closeView;
    private Status status;

    public StatusCardAd(Context context) {
        this(context, null);
    }

    public StatusCardAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = addText(15, 0, 3);
        imageView = new NetImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(context, 140)));
        closeView = new ImageView(context);
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        int size = DisplayUtils.dipToPx(context, 20);
        addView(closeView, new LayoutParams(size, size));
        closeView.setOnClickListener(this::onCloseClick);
    }

    /** The row's position among the list's data: the list's header rows aren't counted. */
    private void onCloseClick(View v) {
        // Climbs from this card until its parent is an AdapterView or a RecyclerView, so that row
        // ends as the list's direct child.
        View row = this;
        while (!(row.getParent() instanceof AdapterView) && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        int position;
        // Any list that isn't a ListView is taken as a RecyclerView whose adapter is a
        // BaseQuickAdapter. Example: ListView position 5 with 2 header views gives 3; RecyclerView
        // adapter position 4 with 1 header layout gives 3.
        if (row.getParent() instanceof ListView) {
            ListView list = (ListView) row.getParent();
            position = list.getPositionForView(row) - list.getHeaderViewsCount();
        } else {
            RecyclerView list = (RecyclerView) row.getParent();
            position = list.getChildAdapterPosition(row) - ((BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayoutCount();
        }
        // status is the one kept by the last bind.
        Message msg = msgDispatcher.obtainMessage(100, status);
        msg.arg1 = position;
        msgDispatcher.sendMessage(msg);
    }

    public void bind(Status status, String pageId) {
        this.status = status;
        Status.PreparedShowObj prepared = status.getPreparedShowObj();
        // Prefers the prepared text built from HTML when there is one, otherwise the raw text.
        textView.setText(prepared != null && prepared.textFromHtml != null ? prepared.textFromHtml : status.getText());
        String pic = status.getPromotionPic();
        imageView.setVisibility(TextUtils.isEmpty(pic) ? GONE : VISIBLE);
        imageView.loadImage(pic);
        String url = status.getPromotionUrl();
        // An empty link sets a null listener, so a reused card drops the earlier tap.
        setOnClickListener(TextUtils.isEmpty(url) ? null : v -> UrlRouter.route(url, getContext()));
    }
}
