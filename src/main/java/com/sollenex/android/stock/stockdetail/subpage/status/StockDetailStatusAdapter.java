/*
 * Shows a stock's list of status posts, one row per Status, each row built from a stack of card
 * views that are shown, hidden and bound according to the post's fields. Before rows are drawn,
 * prepareShowObj builds a formatted date, body text, title and source label for each Status and
 * stores them on it; addData, setNewData and refreshItems run that step for items that lack it.
 * The constructor starts listening for font-size preference changes and for a local "answer
 * complete" broadcast, and release stops both. The shared fontSizeLevel, keyword-highlight flags
 * and fromTag affect both the preparation step and the binding step.
 */
package com.sollenex.android.stock.stockdetail.subpage.status;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.SilentSubscriber;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.CommentOperationListener;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.user.repository.StatusCache;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.storage.KeyValueStorage;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;
import com.sollenex.android.status.action.AdStatusCache;
import com.sollenex.android.status.ui.adapter.StatusAdapterHelper;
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
import com.sollenex.gear.account.AccountManager;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.AppBaseActivity;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import rx.Subscription;
import rx.android.content.ContentObservable;

public class StockDetailStatusAdapter extends BaseQuickAdapter<Status, StockDetailStatusAdapter.StockDetailStatusItemViewHolder> {
    /**
     * Set once in the constructor from the night-mode flag and passed to the relay card, so a
     * later theme switch does not change it for this adapter.
     */
    private int defaultLogoRes;

    /**
     * Looks up every card of the row once in its constructor; the message dispatcher is attached
     * later, on the first bind.
     */
    public class StockDetailStatusItemViewHolder extends BaseViewHolder {
        /**
         * Stays null until bindDispatcher runs, and its non-null value is what stops the cards
         * from being wired a second time.
         */
        private WeakHandler msgDispatcher;

        StatusCardTitle titleCard;
        StatusCardHeader headerCard;
        StatusCardContent contentCard;
        StatusCardNews newsCard;
        StatusCardImages imagesCard;
        StatusCardAd adCard;
        StatusCardRelay relayCard;
        StatusCardGroupLayout tradeOpportunityCard;
        View statusLine;
        StatusCardFoot footCard;
        StatusCardMore moreCard;
        View dividerView;
        View footDividerView;
        StatusCardOfferHeads offerHeadsCard;
        StatusCardExcellentComment excellentCommentCard;

        /**
         * Only the first call has any effect: later calls, even with a different presenter, keep
         * the handler that was stored first.
         */
        void bindDispatcher(StockDetailStatusPresenter handler) {
            if (msgDispatcher == null) {
                msgDispatcher = handler.handler;
                titleCard.setMsgDispatcher(msgDispatcher);
                headerCard.setMsgDispatcher(msgDispatcher);
                contentCard.setMsgDispatcher(msgDispatcher);
                newsCard.setMsgDispatcher(msgDispatcher);
                imagesCard.setMsgDispatcher(msgDispatcher);
                adCard.setMsgDispatcher(msgDispatcher);
                relayCard.setMsgDispatcher(msgDispatcher);
                tradeOpportunityCard.setMsgHandler(msgDispatcher);
                footCard.setMsgDispatcher(msgDispatcher);
                excellentCommentCard.setMsgDispatcher(msgDispatcher);
            }
        }

        /**
         * Finds each card by its id in the row layout; the trade-opportunity, offer-heads and
         * excellent-comment cards are assigned through the generic findViewById return type
         * instead of an explicit cast.
         */
        public StockDetailStatusItemViewHolder(View itemView) {
            super(itemView);
            titleCard = (StatusCardTitle) itemView.findViewById(R.id.status_card_title_id);
            headerCard = (StatusCardHeader) itemView.findViewById(R.id.status_card_header_id);
            contentCard = (StatusCardContent) itemView.findViewById(R.id.status_container);
            newsCard = (StatusCardNews) itemView.findViewById(R.id.status_news_layout);
            imagesCard = (StatusCardImages) itemView.findViewById(R.id.status_image_layout);
            adCard = (StatusCardAd) itemView.findViewById(R.id.ad_card_container);
            relayCard = (StatusCardRelay) itemView.findViewById(R.id.reStatusView);
            tradeOpportunityCard = itemView.findViewById(R.id.trade_opportunity);
            statusLine = itemView.findViewById(R.id.status_line);
            footCard = (StatusCardFoot) itemView.findViewById(R.id.status_card_foot_id);
            moreCard = (StatusCardMore) itemView.findViewById(R.id.status_card_more_id);
            dividerView = itemView.findViewById(R.id.divider);
            footDividerView = itemView.findViewById(R.id.divider_foot);
            offerHeadsCard = itemView.findViewById(R.id.offer_head);
            excellentCommentCard = itemView.findViewById(R.id.excellent_comment);
        }
    }

    /**
     * The library calls this for each row it binds; all the work is delegated to bindStatus.
     */
    @Override
    protected void convert(StockDetailStatusItemViewHolder helper, Status item) {
        bindStatus(helper, item);
    }

    /**
     * Starts at 1, is read from preferences in the constructor and is updated by
     * fontSizeChangeListener; it sets both the text pixel size in prepareShowObj and the size
     * passed to the cards.
     */
    private int fontSizeLevel = 1;
    /**
     * Only read by updateDividerVisibility, where it hides the divider of the first data row.
     */
    private boolean hideFirstDivider = false;
    private boolean keywordHighlight = false;
    private boolean collapsed = false;
    /**
     * Separate from each holder's dispatcher, which comes from the presenter; this one is only
     * passed to the foot, header and offer cards in the public-timeline branch of bindItemViews.
     */
    private WeakHandler msgDispatcher;
    protected boolean showTranslation = false;
    /**
     * Used only when keywordHighlight is true and this string is non-empty; in that case
     * prepareShowObj escapes the text and title before turning them into spans.
     */
    private String highlightKeyword;
    /**
     * Chooses which position events sendItemEvent fires and is passed to StatusUtils.formatText
     * when the text is prepared.
     */
    private String fromTag;
    private StockColorHelper dataCenter;
    private PublicTimeline publicTimeline;
    /**
     * Passed to the content and news cards only in the public-timeline branch.
     */
    private WeakReference<PublicTimelineAdapterV2> publicTimelineAdapter;
    private boolean showPublicTimelineTag;

    private AppBaseActivity activity;
    private String fromContextTag;
    private String symbol;

    /**
     * Holds the adapter weakly, so the broadcast subscription does not keep a discarded adapter
     * reachable.
     */
    private static class AnswerCompleteReceiver extends SilentSubscriber<Intent> {
        private WeakReference<StockDetailStatusAdapter> adapterRef;

        public AnswerCompleteReceiver(StockDetailStatusAdapter adapter) {
            adapterRef = new WeakReference<StockDetailStatusAdapter>(adapter);
        }

        @Override
        public void onNext(Intent intent) {
            // A null intent is ignored.
            if (intent == null) {
                return;
            }
            StockDetailStatusAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }
            // When the extra is missing the id defaults to 0, so no status matches unless one has
            // id 0.
            long statusId = intent.getLongExtra("extra_status_id", 0);
            // Each status with a matching id and a non-empty paid-mention list gets its first
            // mention set to ANSWERED; statuses whose list is null or empty are skipped.
            for (Status status : adapter.getData()) {
                if (statusId == status.getStatusId() && status.getPaidMention() != null && status.getPaidMention().size() > 0) {
                    status.getPaidMention().get(0).setState("ANSWERED");
                }
            }
            // Redraws every row; prepareNewItems inside it only rebuilds statuses that have no
            // prepared object yet.
            adapter.refreshItems();
        }
    }

    private StockDetailStatusAdapter.AnswerCompleteReceiver answerReceiver;
    private Subscription answerSubscription;

    /**
     * Made in the constructor with this adapter; its handler becomes the message dispatcher of
     * every row holder.
     */
    private StockDetailStatusPresenter statusActionHandler;

    /**
     * Uses a single-layout row for every item, and the order of the steps here matters: the
     * presenter exists before any row can be bound, and the font size is read before the change
     * listener is added.
     */
    public StockDetailStatusAdapter(AppBaseActivity activity) {
        super(R.layout.cmy_list_item_status_v2);

        this.activity = activity;
        statusActionHandler = new StockDetailStatusPresenter(this.activity, this);
        dataCenter = StockColorHelper.getInstance();
        StatusAdapterHelper.init(this.activity);
        // Uses level 1 when the preference has never been stored.
        fontSizeLevel = SnowballPreferences.edit().getInt(ResourceUtils.getString(R.string.key_font_size_level), 1);
        SnowballPreferences.edit().addListener(fontSizeChangeListener);
        if (AppEngine.getInstance().isNightMode()) {
            defaultLogoRes = R.drawable.default_logo_night;
        } else {
            defaultLogoRes = R.drawable.default_logo;
        }

        answerReceiver = new StockDetailStatusAdapter.AnswerCompleteReceiver(this);
        // Only local broadcasts with the answer-complete action reach the receiver; the
        // subscription is also handed to the activity's addSubscription.
        answerSubscription = ContentObservable.fromLocalBroadcast(this.activity.getApplicationContext(), new IntentFilter("com.sollenex.android.action.statusAnswerComplete"))
                        .subscribe(new StockDetailStatusAdapter.AnswerCompleteReceiver(this));
        this.activity.addSubscription(answerSubscription);
    }

    /**
     * The owner must call this to stop updates. The anonymous font listener keeps an implicit
     * reference to this adapter, so it stays registered with the preferences until removeListener
     * runs.
     */
    public void release() {
        SnowballPreferences.edit().removeListener(fontSizeChangeListener);
        if (answerSubscription != null) {
            answerSubscription.unsubscribe();
            if (answerReceiver != null) {
                answerReceiver.onNext(null);
                answerReceiver.unsubscribe();
                answerReceiver.adapterRef.clear();
                answerReceiver = null;
            }
        }
    }

    /**
     * pos counts data rows only. For example, with two header views, layout position 2 gives pos
     * 0. An exception from any card is logged so a single bad status cannot break the list.
     */
    protected void bindStatus(StockDetailStatusItemViewHolder holder, Status status) {
        int pos = holder.getLayoutPosition() - this.getHeaderLayoutCount();

        try {
            View divider = holder.getView(R.id.divider);
            updateDividerVisibility(pos, status, divider);

            bindItemViews(pos, holder, status);
        } catch (Exception e) {
            Logger.error(e);
        }

        // Runs even when binding threw, so the position event is still tracked.
        sendItemEvent(pos);
    }

    /**
     * Fires only at fixed positions for three source tags: "htl" at pos 0 gives TrackEvent(1001,
     * 3) and at pos 3 gives (1001, 4); "sktl_new" at pos 3 gives (1001, 5); "sktl_hot" at pos 3
     * gives (1001, 6). Any other tag or position sends nothing. It runs on every bind, so
     * scrolling back to a row sends its event again.
     */
    private void sendItemEvent(int position) {
        TrackEvent e = null;
        if ("htl".equals(fromTag)) {
            switch (position) {
                case 0:
                    e = new TrackEvent(1001, 3);
                    break;
                case 3:
                    e = new TrackEvent(1001, 4);
                    break;
            }
        } else if ("sktl_new".equals(fromTag)) {
            switch (position) {
                case 3:
                    e = new TrackEvent(1001, 5);
                    break;
            }
        } else if ("sktl_hot".equals(fromTag)) {
            switch (position) {
                case 3:
                    e = new TrackEvent(1001, 6);
                    break;
            }
        }

        if (e != null) {
            // The symbol is optional; without it the event is sent without a symbol field.
            if (symbol != null) {
                e.put("symbol", symbol);
            }
            EventTracker.track(e);
        }
    }

    /**
     * Call this after changing item data in place so that prepared text exists before the rows are
     * redrawn.
     */
    public void refreshItems() {
        prepareNewItems();
        notifyDataSetChanged();
    }

    /**
     * Only the appended statuses lack a prepared object, so the statuses already in the list are
     * not formatted again.
     */
    @Override
    public void addData(@NonNull Collection newData) {
        super.addData(newData);
        prepareNewItems();
    }

    /**
     * Prepares the new list right after the library stores it.
     */
    @Override
    public void setNewData(@Nullable List data) {
        super.setNewData(data);
        prepareNewItems();
    }

    /**
     * Returns the activity passed to the constructor; it is used to format dates, text and source
     * labels.
     */
    public Context getContext() {
        return activity;
    }

    public void setStatusActionListener(CommentOperationListener statusActionListener) {
        statusActionHandler.setStatusView(statusActionListener);
    }

    public void setActionSource(String sourcePageName) {
        statusActionHandler.setSourcePageName(sourcePageName);
    }

    public String getFromTag() {
        return fromTag;
    }

    /** The stock whose statuses are listed; sent with the list's position events. */
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setFromTag(String fromTag) {
        this.fromTag = fromTag;
    }

    /**
     * Maps the context tag to a fixed page id and returns null for any other tag, including null;
     * the result is passed to the ad and relay cards.
     */
    public String getPageId() {
        if ("HomeFragment".equals(fromContextTag)) {
            return "0x10";
        } else if ("StockDetailFragment热帖".equals(fromContextTag)) {
            return "0x12";
        } else if ("StockDetailFragment新帖".equals(fromContextTag)) {
            return "0x13";
        }

        return null;
    }

    /**
     * The divider is hidden on the first data row when hideFirstDivider is set, or on a hidden
     * status, and shown otherwise.
     */
    private void updateDividerVisibility(int pos, Status status, View divider) {
        if (pos == 0 && hideFirstDivider) {
            divider.setVisibility(View.GONE);
        } else {
            if (StatusUtils.isHiddenStatus(status)) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Row views are recycled, so every branch sets each card's visibility explicitly; a card left
     * visible from an earlier status would otherwise show that status's content.
     */
    public void bindItemViews(int pos, StockDetailStatusItemViewHolder holder, Status status) {
        holder.bindDispatcher(statusActionHandler);

        String pageId = getPageId();

        // title card
        if (StatusUtils.hasTitle(status)) {
            holder.titleCard.setVisibility(View.VISIBLE);
            holder.titleCard.bind(status);
        } else {
            holder.titleCard.setVisibility(View.GONE);
        }

        // A mark of 2 makes the row an ad row: only the header, ad and foot cards are bound, and
        // the return skips all the cards below.
        if (status.getMark() == 2) {
            holder.newsCard.setVisibility(View.GONE);
            holder.contentCard.setVisibility(View.GONE);
            holder.tradeOpportunityCard.setVisibility(View.GONE);
            holder.imagesCard.setVisibility(View.GONE);
            holder.relayCard.setVisibility(View.GONE);
            holder.titleCard.setVisibility(View.GONE);
            holder.moreCard.setVisibility(View.GONE);
            holder.footCard.setVisibility(View.VISIBLE);
            holder.headerCard.setVisibility(View.VISIBLE);
            holder.adCard.setVisibility(View.VISIBLE);

            holder.headerCard.bind(this.activity, status, keywordHighlight, highlightKeyword, pos, collapsed);
            holder.adCard.bind(status, pageId);
            holder.footCard.bind(status);
            return;
        }

        // The ad card is hidden for every status that is not an ad.
        holder.adCard.setVisibility(View.GONE);

        holder.headerCard.setVisibility(View.VISIBLE);
        // When the status has quote cards, the news card takes the place of the content and images
        // cards.
        if (status.getQuoteCards() != null) {
            holder.newsCard.setVisibility(View.VISIBLE);
            holder.newsCard.bind(status, fontSizeLevel, false);

            holder.contentCard.setVisibility(View.GONE);
            holder.imagesCard.setVisibility(View.GONE);
        } else {
            holder.newsCard.setVisibility(View.GONE);

            holder.contentCard.setVisibility(View.VISIBLE);
            holder.imagesCard.setVisibility(View.VISIBLE);
            holder.contentCard.bind(status, fontSizeLevel);
            holder.imagesCard.bind(status);
        }

        holder.relayCard.setVisibility(View.VISIBLE);
        holder.tradeOpportunityCard.setVisibility(View.VISIBLE);

        holder.footCard.setVisibility(View.VISIBLE);
        holder.moreCard.setVisibility(View.VISIBLE);

        // header card
        holder.headerCard.bind(this.activity, status, keywordHighlight, highlightKeyword,
                pos, collapsed);

        // relay card
        holder.relayCard.bind(this.activity, status, pageId, fontSizeLevel, defaultLogoRes, pos);

        // trade opportunity
        holder.tradeOpportunityCard.bind(dataCenter, status, pos);

        //foot card
        holder.footCard.bind(status);

        // more card
        holder.moreCard.bind(status);

        // excellent comment
        if (status.getExcellentComments() != null && status.getExcellentComments().size() > 0) {
            holder.excellentCommentCard.bind(status, fontSizeLevel);
            holder.excellentCommentCard.setVisibility(View.VISIBLE);
        } else {
            holder.excellentCommentCard.setVisibility(View.GONE);
        }

        // frame line
        boolean isSpecialCard = "UNANSWERED".equals(StatusUtils.getAnswerState(status)) &&
                StatusUtils.getOwnerId(status) == AccountManager.getInstance().getUserId();
        // For a retweet or a special card, the frame line is shown only when status.card is set;
        // for any other status it is always shown.
        if (status.getRetweetedStatus() != null || isSpecialCard) {
            if (status.card != null) {
                holder.statusLine.setVisibility(View.VISIBLE);
            } else {
                holder.statusLine.setVisibility(View.GONE);
            }
        } else {
            holder.statusLine.setVisibility(View.VISIBLE);
        }

        // offer
        boolean hasOffer = status.getOffer() != null;
        // The offer heads appear only when there is an offer and at least one reply-user image.
        boolean hasUserImages = status.getReplyUserImages() != null && status.getReplyUserImages().size() != 0;
        if (hasOffer && hasUserImages) {
            holder.offerHeadsCard.setVisibility(View.VISIBLE);
            holder.offerHeadsCard.bind(status);
        } else {
            holder.offerHeadsCard.setVisibility(View.GONE);
        }

        // When a public timeline is attached, its JSON data is parsed again on every bind, and the
        // result overrides several bindings made above: the content card is rebound, the trade
        // card is hidden, the header is rebound and the offer heads are worked out again from the
        // parsed status.
        if (publicTimeline != null) {

            PublicTimelineStatus pStatus = GsonProvider.getGson().fromJson(publicTimeline.getData(), PublicTimelineStatus.class);

            // These visibility checks depend on the quote-card branch above having already chosen
            // between the news card and the content card.
            if (holder.contentCard.getVisibility() == View.VISIBLE) {
                holder.contentCard.bind(publicTimelineAdapter, pStatus, fontSizeLevel);
            }

            if (holder.newsCard.getVisibility() == View.VISIBLE) {
                holder.newsCard.setPublicTimeline(publicTimelineAdapter);
            }

            if (holder.imagesCard.getVisibility() == View.VISIBLE) {
                holder.imagesCard.setPublicTimeline(publicTimeline);
            }

            holder.tradeOpportunityCard.setVisibility(View.GONE);
            holder.footCard.setPublicTimeline(msgDispatcher);
            holder.footDividerView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(showPublicTimelineTag ? View.VISIBLE : View.GONE);

            // header card
            holder.headerCard.bind(publicTimeline, msgDispatcher, pStatus.getTag());

            // offer
            boolean mHasOffer = pStatus.getOffer() != null;
            boolean mHasUserImages = pStatus.getReplyUserImages() != null && pStatus.getReplyUserImages().size() != 0;
            if (mHasOffer && mHasUserImages) {
                holder.offerHeadsCard.setVisibility(View.VISIBLE);
                holder.offerHeadsCard.bind(publicTimeline, pStatus, msgDispatcher);
            } else {
                holder.offerHeadsCard.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Skips statuses that already have a prepared object, which keeps appends and refreshes cheap.
     */
    private void prepareNewItems() {
        for (Status s : getData()) {
            if (s.getPreparedShowObj() == null) {
                prepareShowObj(s);
            }
        }
    }

    /**
     * Rebuilds every status, because the text pixel size is stored inside textFromHtml and goes
     * stale when the font level changes.
     */
    private void prepareAllItems() {
        for (Status s : getData()) {
            prepareShowObj(s);
        }
    }

    /**
     * Builds the display data in a fixed order: the date, then the body text passed through
     * formatText, the answer formatting and the news prefix, then the title and the source label.
     * A retweet is prepared recursively, so each status in a retweet chain gets its own object.
     * The object is attached last.
     */
    public void prepareShowObj(Status status) {
        Status.PreparedShowObj obj = new Status.PreparedShowObj();

        obj.createDateLabel = formatCreateDate(status);

        // The topic description wins when it is non-empty. For example, a status with an empty
        // topicDesc and the description "abc" uses "abc".
        String text = TextUtils.isEmpty(status.getTopicDesc()) ? status.getDescription() : status.getTopicDesc();
        text = StatusUtils.formatText(text, status.getStatusId(), fromTag);
        if (status.isAnswer()) {
            text = StatusUtils.formatAnswer(text, status.isRefused(), getContext());
        }
        // Only statuses whose source equals this literal get the prefix, and the source is
        // appended only when the status also has a topic title or a title.
        if ("新闻".equals(status.getSource())) {
            text = StatusUtils.addStatusPrefix(status.getStatusId(), text);
            if (!TextUtils.isEmpty(status.getTopicTitle()) || !TextUtils.isEmpty(status.getTitle())) {
                text = StatusUtils.appendSource(text, status.getSource());
            }
        }
        // The pixel size comes from the current font level, which is why a level change needs
        // prepareAllItems.
        int px = FontSizeUtil.getTextSize(fontSizeLevel);
        if (keywordHighlight && !TextUtils.isEmpty(highlightKeyword)) {
            obj.textFromHtml = SNBHtmlUtil.format(
                    SNBHtmlUtil.escape(text),
                    getContext(), true, px);
        } else {
            obj.textFromHtml = SNBHtmlUtil.format(text, getContext(), true, px);
        }

        // The topic title is preferred over the plain title; when both are empty, titleFromHtml
        // stays null.
        if (!TextUtils.isEmpty(status.getTopicTitle())) {
            if (keywordHighlight && !TextUtils.isEmpty(highlightKeyword)) {
                obj.titleFromHtml = Html.fromHtml(SNBHtmlUtil.escape(status.getTopicTitle()));
            } else {
                obj.titleFromHtml = Html.fromHtml(status.getTopicTitle());
            }
        } else if (!TextUtils.isEmpty(status.getTitle())) {
            if (keywordHighlight && !TextUtils.isEmpty(highlightKeyword)) {
                obj.titleFromHtml = Html.fromHtml(SNBHtmlUtil.escape(status.getTitle()));
            } else {
                obj.titleFromHtml = Html.fromHtml(status.getTitle());
            }
        }

        // Fills the R.string.source format string with the formatted source name.
        obj.sourceLabel = String.format(getContext().getString(R.string.source),
                StatusUtils.formatSource(status.getSource()));

        if (status.getRetweetedStatus() != null) {
            prepareShowObj(status.getRetweetedStatus());
        }

        status.setPreparedShowObj(obj);
    }

    /**
     * A status with no creation date gets an empty label instead of an exception.
     */
    private String formatCreateDate(Status status) {
        Date date = status.getCreatedAt();
        if (date == null) {
            return "";
        }

        return DateUtils.format(date, this.getContext());
    }

    /**
     * Removes the status from StatusCache, from the list and from the ad cache, then redraws. A
     * position out of range throws at get before anything is removed, and the exception is only
     * logged.
     */
    public void deleteItem(int position) {
        try {
            Status dy = getData().get(position);
            StatusCache.getInstance().remove(dy.getStatusId());
            getData().remove(position);
            AdStatusCache.clearAdCache(activity);
            refreshItems();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * This tag is what getPageId maps to a page id.
     */
    public void setFromContextTag(String fromContextTag) {
        Logger.debug("setFromContextTag mFromContextTag = " + fromContextTag + " this = " + this);
        this.fromContextTag = fromContextTag;
    }

    /**
     * Reacts only to the font-size key, falling back to 1. prepareAllItems runs first, so the
     * refreshItems call that follows finds every status already prepared and only redraws.
     */
    private KeyValueStorage.OnChangeListener fontSizeChangeListener = new KeyValueStorage.OnChangeListener() {

        @Override
        public void onSharedPreferenceChanged(KeyValueStorage sharedPreferences, String key) {
            if (key.equals(getContext().getString(R.string.key_font_size_level))) {
                fontSizeLevel = sharedPreferences.getInt(key, 1);
                prepareAllItems();
                refreshItems();
            }
        }

    };

    /**
     * Sets clientFollow on every status whose card param equals paramTag; statuses with no card or
     * no param are skipped, and then every row is redrawn.
     */
    public void updateClientFollow(String paramTag, int follow) {
        for (Status status : getData()) {
            if (status.card != null && status.card.param != null && status.card.param.equals(paramTag)) {
                status.card.clientFollow = follow;
            }
        }
        refreshItems();

    }

}
