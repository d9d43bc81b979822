/*
 * Holds the views of one status row, looked up by id once when the holder is built. It hands the
 * list's WeakHandler to each of the twelve card views so that their messages reach the list. The
 * three line and divider views get no handler. The fields are final and package-visible, so code
 * in this package can read them on each bind without looking them up again.
 */
package com.sollenex.android.status.ui.adapter;

import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.status.ui.view.StatusCardAd;
import com.sollenex.android.status.ui.view.StatusCardContent;
import com.sollenex.android.status.ui.view.StatusCardExcellentComment;
import com.sollenex.android.status.ui.view.StatusCardFoot;
import com.sollenex.android.status.ui.view.StatusCardGroupLayout;
import com.sollenex.android.status.ui.view.StatusCardHeader;
import com.sollenex.android.status.ui.view.StatusCardImages;
import com.sollenex.android.status.ui.view.StatusCardMore;
import com.sollenex.android.status.ui.view.StatusCardNews;
import com.sollenex.android.status.ui.view.StatusCardOfferHeads;
import com.sollenex.android.status.ui.view.StatusCardRelay;
import com.sollenex.android.status.ui.view.StatusCardTitle;

/**
 * The cards of one status row (cmy_list_item_status_v2), found once and kept in the row's tag;
 * each card sends the reader's actions to the list's handler.
 */
class StatusItemViewHolder {

    /**
     * The twelve card views, each told in the constructor where to send its messages.
     */
    final StatusCardTitle statusCardTitle;
    final StatusCardHeader statusCardHeader;
    final StatusCardContent statusCardContent;
    final StatusCardNews statusCardNews;
    final StatusCardImages statusCardImages;
    final StatusCardAd statusCardAd;
    final StatusCardRelay statusCardRelay;
    final StatusCardGroupLayout statusCardGroupLayout;
    final StatusCardFoot statusCardFoot;
    final StatusCardMore statusCardMore;
    final StatusCardOfferHeads offerHead;
    final StatusCardExcellentComment excellentComment;
    /**
     * Plain views that are only looked up here and get no handler.
     */
    final View statusLine;
    final View footDividerView;
    final View dividerView;

    /**
     * The view must contain every id looked up here, because a missing card would be null and the
     * setter calls below would fail on it.
     */
    StatusItemViewHolder(View view, WeakHandler handler) {
        // Ids don't always match field names: the content card is status_container and the relay
        // card is reStatusView.
        statusCardTitle = view.findViewById(R.id.status_card_title_id);
        statusCardHeader = view.findViewById(R.id.status_card_header_id);
        statusCardContent = view.findViewById(R.id.status_container);
        statusCardNews = view.findViewById(R.id.status_news_layout);
        statusCardImages = view.findViewById(R.id.status_image_layout);
        statusCardAd = view.findViewById(R.id.ad_card_container);
        statusCardRelay = view.findViewById(R.id.reStatusView);
        statusCardGroupLayout = view.findViewById(R.id.trade_opportunity);
        statusCardFoot = view.findViewById(R.id.status_card_foot_id);
        statusCardMore = view.findViewById(R.id.status_card_more_id);
        offerHead = view.findViewById(R.id.offer_head);
        excellentComment = view.findViewById(R.id.excellent_comment);
        statusLine = view.findViewById(R.id.status_line);
        footDividerView = view.findViewById(R.id.divider_foot);
        dividerView = view.findViewById(R.id.divider);

        // The handler wiring runs after every lookup; the group layout takes the handler through
        // setMsgHandler, the others through setMsgDispatcher.
        statusCardTitle.setMsgDispatcher(handler);
        statusCardHeader.setMsgDispatcher(handler);
        statusCardContent.setMsgDispatcher(handler);
        statusCardNews.setMsgDispatcher(handler);
        statusCardImages.setMsgDispatcher(handler);
        statusCardAd.setMsgDispatcher(handler);
        statusCardRelay.setMsgDispatcher(handler);
        statusCardGroupLayout.setMsgHandler(handler);
        statusCardFoot.setMsgDispatcher(handler);
        statusCardMore.setMsgDispatcher(handler);
        offerHead.setMsgDispatcher(handler);
        excellentComment.setMsgDispatcher(handler);
    }
}
