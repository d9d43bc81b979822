/*
 * Binds one public-timeline status row of view type 11 by choosing which status cards inside a
 * recycled item view are shown and binding them. convert hands each item to bindItem, which first
 * looks up the row's card views into fields. It then parses the item's JSON data as a Status,
 * precomputes its display text with prepareStatusShow and picks the visible cards. Finally it
 * parses the same JSON again as a PublicTimelineStatus for timeline-specific bindings. The card
 * fields are overwritten on every bind, so they only describe the row currently being bound, and
 * all cards share the msgDispatcher given at construction.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;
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
import com.sollenex.color.StockColorHelper;
import com.sollenex.gear.account.AccountManager;

import java.lang.ref.WeakReference;
import java.util.Date;

public class PublicTimelineStatusProvider extends BaseItemProvider {

    private PublicTimelineItemFragmentV2 fragment;
    private PublicTimelineAdapterV2 adapter;
    private PublicTimelineCategory category;
    private int position;
    private WeakHandler msgDispatcher;

    private View statusLine;
    /**
     * Starts at 1 and is replaced in the constructor from the default shared preferences, so a
     * font size change made later is not seen by this instance.
     */
    private int fontSizeLevel = 1;
    private StockColorHelper configManager;//涨、跌、不变颜色的配置管理器。


    private boolean isHighlighted = false;
    private boolean isKeywordSearch = false;//是不是关键字搜索，只有搜索是才高亮
    private boolean showHighlight = false;//时间线显示高亮
    /**
     * Highlighting in prepareStatusShow happens only when isKeywordSearch is true and this is
     * non-empty; it is also passed on to the header card.
     */
    private String keyword;

    /**
     * These card fields are reassigned from the view holder by bindCardViews at the start of each
     * bindItem, so they point at the views of the row being bound and are stale afterwards.
     */
    private StatusCardTitle titleCard;
    private StatusCardHeader headerCard;
    private StatusCardContent contentCard;
    private StatusCardNews newsCard;
    private StatusCardImages imagesCard;
    private StatusCardAd adCard;
    private StatusCardRelay relayCard;
    private StatusCardGroupLayout tradeOpportunityGroup;
    private StatusCardFoot footCard;
    private View footDivider;
    private StatusCardMore moreCard;
    private View dividerView;

    private StatusCardOfferHeads offerHeadsCard;

    /**
     * 优质热门评论卡片
     */
    private StatusCardExcellentComment excellentCommentCard;

    /**
     * 默认logo
     */
    private int logoResId;

    /**
     * Called by the adapter for each row of this view type; the item must be a PublicTimeline or
     * the cast throws ClassCastException.
     */
    @Override
    public void convert(BaseViewHolder helper, Object item, int position) {
        bindItem(helper, (PublicTimeline) item, position);
    }

    /**
     * Reads the font size level (default 1) and picks the night or day default logo once, so both
     * stay fixed for this provider; the fragment must already be attached because its activity and
     * string resources are used here.
     */
    public PublicTimelineStatusProvider(@NonNull PublicTimelineItemFragmentV2 fragment, PublicTimelineAdapterV2 adapter, @NonNull PublicTimelineCategory category, int position, WeakHandler msgDispatcher) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.category = category;
        this.position = position;
        this.msgDispatcher = msgDispatcher;
        this.configManager = StockColorHelper.getInstance();
        fontSizeLevel = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity())
                .getInt(fragment.getString(R.string.key_font_size_level), 1);
        if (AppEngine.getInstance().isNightMode()) {
            logoResId = R.drawable.default_logo_night;
        } else {
            logoResId = R.drawable.default_logo;
        }
    }

    /**
     * The position parameter, not the position field, is what goes to the cards and to
     * adapter.isLastItemAll.
     */
    public void bindItem(BaseViewHolder helper, PublicTimeline mStatus, int position){
        // Must run first; otherwise the card fields would still point at the views of the
        // previously bound row.
        bindCardViews(helper);
        Status status = GsonProvider.getGson().fromJson(mStatus.getData(), Status.class);
        // Fills the status's PreparedShowObj, and that of any retweeted status, before any card is
        // bound from it.
        prepareStatusShow(fragment.getContext(), status);
        if (StatusUtils.shouldShowTitle(status)) {
            titleCard.setVisibility(View.VISIBLE);
            titleCard.bind(status);
        } else {
            titleCard.setVisibility(View.GONE);
        }
        // The mark 2 branch also continues below, so offerHeadsCard, statusLine, both dividers and
        // the timeline bindings are set for the item now bound to this recycled row.
        if (status.getMark() == 2) {
            //mark 为 2 时只显示头部、广告和底部卡片
            newsCard.setVisibility(View.GONE);
            contentCard.setVisibility(View.GONE);
            tradeOpportunityGroup.setVisibility(View.GONE);
            imagesCard.setVisibility(View.GONE);
            relayCard.setVisibility(View.GONE);
            titleCard.setVisibility(View.GONE);
            moreCard.setVisibility(View.GONE);

            // Example: a status with mark 2 ends this branch with only the header, ad and foot
            // cards visible, and the title card hidden even if shouldShowTitle returned true.
            footCard.setVisibility(View.VISIBLE);
            headerCard.setVisibility(View.VISIBLE);
            adCard.setVisibility(View.VISIBLE);
            headerCard.bind(fragment.getActivity(), status, isKeywordSearch, keyword, position, showHighlight);
            adCard.bind(status, null);
            footCard.bind(status);
            statusLine.setVisibility(View.GONE);
        } else {
            // Every card gets an explicit visibility in both branches, because a recycled row may
            // still carry the visibility set for a different item.
            adCard.setVisibility(View.GONE);
            headerCard.setVisibility(View.VISIBLE);
            // Quote cards replace the plain content and image cards: a status with quote cards
            // shows newsCard only, and one without shows contentCard and imagesCard.
            if (status.getQuoteCards() != null) {
                newsCard.setVisibility(View.VISIBLE);
                newsCard.bind(status, fontSizeLevel, false);
                contentCard.setVisibility(View.GONE);
                imagesCard.setVisibility(View.GONE);
            } else {
                newsCard.setVisibility(View.GONE);
                contentCard.setVisibility(View.VISIBLE);
                imagesCard.setVisibility(View.VISIBLE);
                contentCard.bind(status, fontSizeLevel);
                imagesCard.bind(status);
            }
            relayCard.setVisibility(View.VISIBLE);
            // This group is made visible and bound here, but it is hidden again near the end of
            // bindItem, so it does not stay visible.
            tradeOpportunityGroup.setVisibility(View.VISIBLE);
            footCard.setVisibility(View.VISIBLE);
            moreCard.setVisibility(View.VISIBLE);
            headerCard.bind(fragment.getActivity(), status, isKeywordSearch, keyword, position, showHighlight);
            relayCard.bind(fragment.getActivity(), status, null, fontSizeLevel, logoResId, position);
            tradeOpportunityGroup.bind(configManager, status, position);
            footCard.bind(status);
            moreCard.bind(status);

            // isSelfUnanswered holds only for an unanswered answer whose answer user id equals the
            // signed-in account's uid.
            boolean isUnanswered = "UNANSWERED".equals(StatusUtils.getAnswerState(status));
            boolean isSelfUnanswered = isUnanswered && StatusUtils.getAnswerUserId(status) == AccountManager.getInstance().getUid();
            // A retweet or a self-unanswered item shows statusLine only when status.card is set;
            // any other status always shows it. Example: a retweet with card null gets GONE.
            if (status.getRetweetedStatus() != null || isSelfUnanswered) {
                if (status.card != null) {
                    statusLine.setVisibility(View.VISIBLE);
                } else {
                    statusLine.setVisibility(View.GONE);
                }
            } else {
                statusLine.setVisibility(View.VISIBLE);
            }
        }

        // offerHeadsCard's visibility is decided again from the PublicTimelineStatus fields at the
        // end of bindItem, so that later check sets the final visibility; this step adds the bind
        // from Status.
        boolean offer = status.getOffer() != null;
        // The reply user images count only when the list is non-null and non-empty.
        boolean profile = status.getReplyUserImages() != null && status.getReplyUserImages().size() != 0;
        if (offer && profile) {
            offerHeadsCard.setVisibility(View.VISIBLE);
            offerHeadsCard.bind(status);

        } else {
            offerHeadsCard.setVisibility(View.GONE);
        }

        // Second parse of the same JSON, into the timeline model whose tag, offer and reply images
        // drive the bindings below.
        PublicTimelineStatus publicTimelineStatus = GsonProvider.getGson().fromJson(mStatus.getData(), PublicTimelineStatus.class);
        // These checks read the visibility chosen above; for mark 2, where the content, news and
        // image cards are hidden, none of the three timeline bindings runs.
        if (contentCard.getVisibility() == View.VISIBLE) {
            contentCard.bindTimeline(new WeakReference<PublicTimelineAdapterV2>(adapter), publicTimelineStatus, fontSizeLevel);
        }
        if (newsCard.getVisibility() == View.VISIBLE) {
            newsCard.setPublicTimeline(new WeakReference<>(adapter));
        }
        if (imagesCard.getVisibility() == View.VISIBLE) {
            imagesCard.setPublicTimeline(mStatus);
        }

        //不显示
        tradeOpportunityGroup.setVisibility(View.GONE);

        footCard.setPublicTimeline(msgDispatcher);
        footDivider.setVisibility(View.VISIBLE);

        // The bottom divider is shown only when the adapter reports isLastItemAll for this
        // position.
        boolean isLastItemAll = adapter.isLastItemAll(position);
        dividerView.setVisibility(isLastItemAll ? View.VISIBLE : View.GONE);
        headerCard.bindTimeline(mStatus, msgDispatcher, publicTimelineStatus.getTag());
        headerCard.setMsgDispatcher(msgDispatcher);

        boolean offerPublic = publicTimelineStatus.getOffer() != null;
        boolean profilePublic = !(publicTimelineStatus.getReplyUserImages() == null || publicTimelineStatus.getReplyUserImages().size() == 0);
        if (offerPublic && profilePublic) {
            offerHeadsCard.setVisibility(View.VISIBLE);
            offerHeadsCard.bindTimeline(mStatus, publicTimelineStatus, msgDispatcher);
        } else {
            offerHeadsCard.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the display strings for a status in a fixed order. The body HTML is chosen and
     * formatted, then turned into styled text at the content font size. Next the title is picked
     * and parsed, and the source label is formatted. A retweeted status is prepared the same way
     * by recursion before the result is attached to this status.
     */
    public void prepareStatusShow(Context context, Status status) {
        Status.PreparedShowObj preparedShowObj = new Status.PreparedShowObj();
        preparedShowObj.createDateLabel = this.createDateLabel(context, status);
        // The topic description wins whenever it is non-empty; for example, a null or empty
        // topicDesc falls back to getDescription().
        String htmlString = TextUtils.isEmpty(status.getTopicDesc()) ? status.getDescription() : status.getTopicDesc();
        htmlString = StatusUtils.formatDescription(htmlString, status.getStatusId(), "ptl");
        if (status.isAnswer()) {
            htmlString = StatusUtils.formatAnswer(htmlString, status.isRefused(), context);
        }
        // News formatting applies only when the source equals this exact string, and the source is
        // appended only when the status has a topic title or a title.
        if ("新闻".equals(status.getSource())) {
            htmlString = StatusUtils.formatNewsDescription(status.getStatusId(), htmlString);
            if (!TextUtils.isEmpty(status.getTopicTitle()) || !TextUtils.isEmpty(status.getTitle())) {
                htmlString = StatusUtils.appendSource(htmlString, status.getSource());
            }
        }
        int fontSizePx = FontSizeUtil.getContentTextSize(fontSizeLevel);
        // Both branches convert with the same arguments; the only difference is that the search
        // path runs highlightKeyword on the HTML first.
        if (isKeywordSearch && !TextUtils.isEmpty(keyword)) {
            //关键字高亮
            htmlString = SNBHtmlUtil.highlightKeyword(htmlString);
            preparedShowObj.textFromHtml = SNBHtmlUtil.fromHtml(htmlString, context, true, fontSizePx);
        } else {
            preparedShowObj.textFromHtml = SNBHtmlUtil.fromHtml(htmlString, context, true, fontSizePx);
        }
        // Title precedence mirrors the body: topicTitle first, then title; if both are empty,
        // titleFromHtml is left unset.
        if (!TextUtils.isEmpty(status.getTopicTitle())) {
            if (isKeywordSearch && !TextUtils.isEmpty(keyword)) {
                //关键字高亮
                preparedShowObj.titleFromHtml = Html.fromHtml(SNBHtmlUtil.highlightKeyword(status.getTopicTitle()));
            } else {
                preparedShowObj.titleFromHtml = Html.fromHtml(status.getTopicTitle());
            }
        } else {
            if (!TextUtils.isEmpty(status.getTitle())) {
                if (isKeywordSearch && !TextUtils.isEmpty(keyword)) {
                    //关键字高亮
                    preparedShowObj.titleFromHtml = Html.fromHtml(SNBHtmlUtil.highlightKeyword(status.getTitle()));
                } else {
                    preparedShowObj.titleFromHtml = Html.fromHtml(status.getTitle());
                }
            }
        }
        // The source is inserted into the localized R.string.source format pattern.
        preparedShowObj.sourceLabel = String.format(context.getString(R.string.source), status.getSource());

        // Recursion prepares the nested status too, one level per retweet, so its cards can also
        // show prepared text.
        if (status.getRetweetedStatus() != null) {
            prepareStatusShow(context, status.getRetweetedStatus());
        }
        // Attached last, after every field of the prepared object has been filled in.
        status.setPreparedShowObj(preparedShowObj);
    }

    /**
     * Returns an empty string when the status has no creation date; otherwise DateUtils formats
     * the date for the given context.
     */
    private String createDateLabel(Context context, Status status) {
        Date createdAt = status.getCreatedAt();
        if (createdAt == null) {
            return "";
        } else {
            return DateUtils.formatCreatedAt(createdAt, context);
        }
    }

    /**
     * Looks up every card of this row by id and then wires the dispatcher into them; the excellent
     * comment card is fetched only for that wiring and is not bound in bindItem.
     */
    private void bindCardViews(BaseViewHolder view) {
        titleCard = view.getView(R.id.status_card_title_id);
        headerCard = view.getView(R.id.status_card_header_id);
        contentCard = view.getView(R.id.status_container);
        newsCard = view.getView(R.id.status_news_layout);
        imagesCard = view.getView(R.id.status_image_layout);
        adCard = view.getView(R.id.ad_card_container);
        relayCard = view.getView(R.id.reStatusView);
        tradeOpportunityGroup = view.getView(R.id.trade_opportunity);
        statusLine = view.getView(R.id.status_line);
        footCard = view.getView(R.id.status_card_foot_id);
        moreCard = view.getView(R.id.status_card_more_id);
        dividerView = view.getView(R.id.divider);
        footDivider = view.getView(R.id.divider_foot);
        offerHeadsCard = view.getView(R.id.offer_head);
        excellentCommentCard = view.getView(R.id.excellent_comment);//优质热门评论卡片
        setMsgDispatchers();
    }

    /**
     * Each listed card receives the same dispatcher on every bind; moreCard and offerHeadsCard are
     * not included here, and the trade group uses setMsgHandler instead.
     */
    private void setMsgDispatchers(){
        titleCard.setMsgDispatcher(msgDispatcher);
        headerCard.setMsgDispatcher(msgDispatcher);
        contentCard.setMsgDispatcher(msgDispatcher);
        newsCard.setMsgDispatcher(msgDispatcher);
        imagesCard.setMsgDispatcher(msgDispatcher);
        adCard.setMsgDispatcher(msgDispatcher);
        relayCard.setMsgDispatcher(msgDispatcher);
        tradeOpportunityGroup.setMsgHandler(msgDispatcher);
        footCard.setMsgDispatcher(msgDispatcher);
        excellentCommentCard.setMsgDispatcher(msgDispatcher);
    }

    /**
     * Routes these rows to this provider; the value differs from the 0 and 13 returned by the
     * other providers here.
     */
    @Override
    public int viewType() {
        return 11;
    }

    @Override
    public int layout() {
        return R.layout.cmy_list_item_status_v2;
    }
}
