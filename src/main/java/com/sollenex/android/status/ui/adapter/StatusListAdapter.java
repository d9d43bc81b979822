/*
 * Binds a list of Status objects into recycled rows built from card sub-views. Each row's card
 * sub-views are looked up once and cached in the row's tag. Display text (date, body, title,
 * source label) is computed ahead of time into each Status's prepared show object: `dataObserver`
 * fills only missing ones whenever the adapter notifies, and `fontSizeListener` rebuilds all of
 * them when the font-size preference changes. `bindStatusView` first picks which sections a row
 * shows, and when `publicTimeline` is non-null it runs a second pass that reads those
 * visibilities. A local broadcast marks a status's first paid mention as answered and refreshes
 * the list.
 */
package com.sollenex.android.status.ui.adapter;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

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
import com.sollenex.android.common.adapter.BaseGroupAdapter;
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
import com.sollenex.android.status.action.StatusActionHandler;
import com.sollenex.color.StockColorHelper;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.AppBaseActivity;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

/**
 * The row layout is fixed in the constructor, and the font level, night-mode logo and helper
 * objects are all held per adapter instance.
 */
public class StatusListAdapter extends BaseGroupAdapter<Status> {
    private boolean keywordMode = false;

    private StockColorHelper imageManager;
    private StatusActionHandler statusHelper;

    /**
     * Starts at 1, is reloaded from preferences in the constructor and on each preference change,
     * and sets the text length limit used in `prepareShowObj`.
     */
    private int fontSizeLevel = 1;
    /**
     * Chosen once in the constructor from night mode, so a later theme switch does not change it
     * for this adapter.
     */
    private int defaultLogoResId;

    private AppBaseActivity activity;
    private String fromContextTag;
    private String listType;
    private String highlightKeyword;
    private boolean hideTopDivider = false;

    private boolean compactHeader = false;

    /**
     * When non-null, `bindStatusView` runs a second binding pass, and `adapterRef`,
     * `timelineHelper` and `showDivider` are handed to the card views.
     */
    private PublicTimeline publicTimeline;
    private WeakReference<PublicTimelineAdapterV2> adapterRef;
    private WeakHandler timelineHelper;
    private boolean showDivider;
    private boolean showTopic;
    private boolean showHotFlag;
    private String currentTopic;

    public StatusListAdapter(AppBaseActivity activity) {
        super(activity, R.layout.cmy_list_item_status_v2);
        this.activity = activity;
        // The action handler gets a reference to this adapter, and its `messageHandler` is shared
        // by every view holder and returned by `getLinkHelper`.
        statusHelper = new StatusActionHandler(activity, this);
        imageManager = StockColorHelper.getInstance();
        StatusAdapterHelper.init(this.activity);
        fontSizeLevel = SnowballPreferences.edit().getInt(ResourceUtils.getString(R.string.key_font_size_level), 1);
        SnowballPreferences.edit().addListener(fontSizeListener);

        // Registered here so that any later `setItems` or notify call fills in missing prepared
        // display data.
        registerDataSetObserver(dataObserver);

        if (AppEngine.getInstance().isNightMode()) {
            defaultLogoResId = R.drawable.default_logo_night;
        } else {
            defaultLogoResId = R.drawable.default_logo;
        }

        // The subscription is added to the activity, and each matching local broadcast is passed
        // to `answerCompleteReceiver`.
        activity.addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(activity,
                new IntentFilter("com.sollenex.android.action.statusAnswerComplete")).subscribe(answerCompleteReceiver));
    }

    public void setHideTopDivider(boolean hideTopDivider) {
        this.hideTopDivider = hideTopDivider;
    }

    public void setStatusFilter(CommentOperationListener filter) {
        statusHelper.setStatusListener(filter);
    }

    /** Each row names the list's topic (setCurrentTopic) beside its author. */
    public void setShowTopic(boolean showTopic) {
        this.showTopic = showTopic;
    }

    /** Each row carries the hot flag beside its author. */
    public void setShowHotFlag(boolean showHotFlag) {
        this.showHotFlag = showHotFlag;
    }

    public void setCurrentTopic(String currentTopic) {
        this.currentTopic = currentTopic;
    }

    /** The label of a row: "#topic#" when the topic shows, "热门" when the hot flag shows. */
    String topicLabel() {
        StringBuilder label = new StringBuilder();
        if (showTopic && !TextUtils.isEmpty(currentTopic)) {
            label.append('#').append(currentTopic).append('#');
        }
        if (showHotFlag) {
            label.append(label.length() > 0 ? " " : "").append("热门");
        }
        return label.toString();
    }

    public void setKeywordMode(boolean keywordMode) {
        this.keywordMode = keywordMode;
    }

    public void setHighlightKeyword(String highlightKeyword) {
        this.highlightKeyword = highlightKeyword;
    }

    public void resetImageManager() {
        imageManager = StockColorHelper.getInstance();
    }

    public void setCardKey(String key) {
        statusHelper.setSourceTitle(key);
    }

    public void setCompactHeader(boolean compactHeader) {
        this.compactHeader = compactHeader;
    }

    public String getListType() {
        return listType;
    }

    public void setListType(String listType) {
        this.listType = listType;
    }

    /**
     * This is the same handler that every `StatusItemViewHolder` receives when it is created in
     * `bindStatusView`.
     */
    public WeakHandler getLinkHelper() {
        return statusHelper.messageHandler;
    }

    @Override
    public Status getItem(int position) {
        return super.getItem(position);
    }


    /**
     * Returns a code only when the context tag equals "HomeFragment" exactly; for any other tag,
     * or none, the ad and relay cards receive null.
     */
    public String getFromCode() {

        if ("HomeFragment".equals(fromContextTag)) {
            return "0x10";
        }

        return null;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The base adapter inflates or recycles the row; binding then happens on the result.
        View conView = super.getView(position, view, viewGroup);
        try {
            Status status = (Status) getItem(position);
            updateDividerVisibility(position, status, (ViewGroup) conView);
            bindStatusView(position, conView, status);
        } catch (Exception e) {
            Logger.error(e);
        }

        // Runs on every `getView` call, even after a binding failure, so scrolling back to a row
        // can send its event again.
        trackItemExposure(position);

        return conView;
    }

    /**
     * Sends an event only for fixed list types and positions. For example, "htl" sends one at
     * positions 0 and 3, and "sktl_new" sends one only at position 3. Any other type or position
     * sends nothing.
     */
    private void trackItemExposure(int position) {
        TrackEvent event = null;
        if ("htl".equals(listType)) {
            if (position == 0) {
                event = new TrackEvent(1001, 3);
            } else if (position == 3) {
                event = new TrackEvent(1001, 4);
            }
        } else if ("sktl_new".equals(listType)) {
            if (position == 3) {
                event = new TrackEvent(1001, 5);
            }
        } else if ("sktl_hot".equals(listType)) {
            if (position == 3) {
                event = new TrackEvent(1001, 6);
            }
        }

        if (event != null) {
            EventTracker.track(event);
        }
    }

    /**
     * Child 0 of the row is treated as its top divider. It is set to VISIBLE explicitly at the end
     * because recycled rows may still be hidden from an earlier binding.
     */
    private void updateDividerVisibility(int position, Status status, ViewGroup conView) {
        // 第一行，隐藏
        if (position == 0 && hideTopDivider) {
            conView.getChildAt(0).setVisibility(View.GONE);
            return;
        }

        if (StatusUtils.shouldHideDivider(status)) {
            conView.getChildAt(0).setVisibility(View.GONE);
            return;
        }

        conView.getChildAt(0).setVisibility(View.VISIBLE);
    }

    /**
     * Rows are recycled, so every section's visibility is set explicitly on each call. Otherwise a
     * section shown for one status would still show on another.
     */
    public void bindStatusView(int position, View conView, Status status) {
        StatusItemViewHolder holder;
        // The holder is created once per row view and cached in its tag, so later binds skip
        // looking up the sub-views again.
        Object tag = conView.getTag();
        if (tag == null) {
            holder = new StatusItemViewHolder(conView, statusHelper.messageHandler);
            conView.setTag(holder);
        } else {
            holder = (StatusItemViewHolder) conView.getTag();
        }

        String fromCode = getFromCode();
        //title
        if (StatusUtils.hasTitle(status)) {
            holder.statusCardTitle.setVisibility(View.VISIBLE);
            holder.statusCardTitle.bind(status);
        } else {
            holder.statusCardTitle.setVisibility(View.GONE);
        }

        // Mark 2 is bound as an ad card with only the header, ad and footer. The early return also
        // skips the public-timeline pass below.
        if (status.getMark() == 2) {
            holder.statusCardNews.setVisibility(View.GONE);
            holder.statusCardContent.setVisibility(View.GONE);
            holder.statusCardGroupLayout.setVisibility(View.GONE);
            holder.statusCardImages.setVisibility(View.GONE);
            holder.statusCardRelay.setVisibility(View.GONE);
            holder.statusCardTitle.setVisibility(View.GONE);
            holder.statusCardMore.setVisibility(View.GONE);
            holder.excellentComment.setVisibility(View.GONE);
            holder.offerHead.setVisibility(View.GONE);
            holder.statusLine.setVisibility(View.GONE);
            holder.statusCardFoot.setVisibility(View.VISIBLE);
            holder.statusCardHeader.setVisibility(View.VISIBLE);
            holder.statusCardAd.setVisibility(View.VISIBLE);
            holder.statusCardHeader.bind(activity, status, keywordMode, highlightKeyword, position, compactHeader);
            holder.statusCardAd.bind(status, fromCode);
            holder.statusCardFoot.bind(status);
            return;
        } else {
            holder.statusCardAd.setVisibility(View.GONE);
            holder.statusCardHeader.setVisibility(View.VISIBLE);

            // Without quote cards, the plain content and image sections are shown. With quote
            // cards, the news card replaces both.
            if (status.getQuoteCards() == null) {
                holder.statusCardNews.setVisibility(View.GONE);
                holder.statusCardContent.setVisibility(View.VISIBLE);
                holder.statusCardImages.setVisibility(View.VISIBLE);
                holder.statusCardContent.bind(status, fontSizeLevel);
                holder.statusCardImages.bind(status);
            } else {
                holder.statusCardNews.setVisibility(View.VISIBLE);
                holder.statusCardNews.bind(status, fontSizeLevel, false);
                holder.statusCardContent.setVisibility(View.GONE);
                holder.statusCardImages.setVisibility(View.GONE);
            }

            holder.statusCardRelay.setVisibility(View.VISIBLE);
            holder.statusCardGroupLayout.setVisibility(View.VISIBLE);
            holder.statusCardFoot.setVisibility(View.VISIBLE);
            holder.statusCardMore.setVisibility(View.VISIBLE);

            holder.statusCardHeader.bind(activity, status, keywordMode, highlightKeyword, position, compactHeader);
            holder.statusCardHeader.showLabel(topicLabel());
            holder.statusCardRelay.bind(activity, status, fromCode, fontSizeLevel, defaultLogoResId, position);
            holder.statusCardGroupLayout.bind(imageManager, status, position);

            holder.statusCardFoot.bind(status);
            holder.statusCardMore.bind(status);
            if (status.getExcellentComments() != null && status.getExcellentComments().size() > 0) {
                holder.excellentComment.bind(status, fontSizeLevel);
                holder.excellentComment.setVisibility(View.VISIBLE);
            } else {
                holder.excellentComment.setVisibility(View.GONE);
            }
            // The answering style applies only when the answer state is "UNANSWERED" and the
            // answer's user id equals the signed-in user's id.
            boolean showAnsweringStatusStyle = false;
            if ("UNANSWERED".equals(StatusUtils.getAnswerState(status)) && StatusUtils.getAnswerUserId(status) == AccountManager.getInstance()
                    .getUserId()) {
                showAnsweringStatusStyle = true;
            }

            // The line is hidden only when the status is a retweet or in answering style and has
            // no card; in every other case it shows.
            if (status.getRetweetedStatus() != null || showAnsweringStatusStyle) {
                if (status.card != null) {
                    holder.statusLine.setVisibility(View.VISIBLE);
                } else {
                    holder.statusLine.setVisibility(View.GONE);
                }
            } else {
                holder.statusLine.setVisibility(View.VISIBLE);
            }

            // This overrides the VISIBLE set above for statuses without quote cards, so retweets
            // never show the image section.
            if (status.getRetweetedStatus() != null) {
                // 转发状态不显示图片区
                holder.statusCardImages.setVisibility(View.GONE);
            }

            // The offer header needs both an offer and at least one reply user image; either one
            // alone hides it.
            boolean showBuddy = status.getOffer() != null;
            boolean showHead = status.getReplyUserImages() != null && status.getReplyUserImages().size() != 0;
            if (showBuddy && showHead) {
                holder.offerHead.setVisibility(View.VISIBLE);
                holder.offerHead.bind(status);
            } else {
                holder.offerHead.setVisibility(View.GONE);
            }
        }


        // This pass must run after the sections above, because it checks their visibility to
        // decide which ones get timeline data. The timeline JSON is parsed again on every bind.
        if (publicTimeline != null) {
            PublicTimelineStatus pstatus = GsonProvider.getGson().fromJson(publicTimeline.getData(), PublicTimelineStatus.class);
            if (holder.statusCardContent.getVisibility() == View.VISIBLE) {
                holder.statusCardContent.bindPublicTimeline(adapterRef, pstatus, fontSizeLevel);
            }
            if (holder.statusCardNews.getVisibility() == View.VISIBLE) {
                holder.statusCardNews.setPublicTimeline(adapterRef);
            }
            if (holder.statusCardImages.getVisibility() == View.VISIBLE) {
                holder.statusCardImages.setPublicTimeline(publicTimeline);
            }
            // In timeline mode the group section is always hidden. The footer and both dividers
            // show only when the parsed mode is 1.
            holder.statusCardGroupLayout.setVisibility(View.GONE);
            if (pstatus.getMode() == 1) {
                holder.statusCardFoot.setPublicTimeline(timelineHelper);
                holder.statusCardFoot.setVisibility(View.VISIBLE);
                holder.footDividerView.setVisibility(View.VISIBLE);
                holder.dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
            } else {
                holder.statusCardFoot.setVisibility(View.GONE);
                holder.footDividerView.setVisibility(View.GONE);
                holder.dividerView.setVisibility(View.GONE);
            }

            holder.statusCardHeader.bindPublicTimeline(publicTimeline, timelineHelper, pstatus.getTag());
            if (holder.statusCardRelay.getVisibility() == View.VISIBLE) {
                holder.statusCardRelay.bindPublicTimeline(adapterRef, status.getStatusId());
            }
        }
    }

    /**
     * 为尚未准备显示数据的条目生成显示数据
     */
    private void prepareMissingItems() {
        for (Status item : getItems()) {
            if (item.getPreparedShowObj() == null) {
                prepareShowObj(item);
            }
        }
    }

    /**
     * Unlike `prepareMissingItems`, this rebuilds every item, which is needed when `fontSizeLevel`
     * changes because the text length limit depends on it.
     */
    private void prepareAllItems() {
        for (Status item : getItems()) {
            prepareShowObj(item);
        }
    }

    /**
     * Builds a new prepared object each time and attaches it only at the end, so any earlier
     * object stays in place until the new one is complete.
     */
    public void prepareShowObj(Status item) {
        Status.PreparedShowObj preparedShowObj = new Status.PreparedShowObj();
        // date label
        preparedShowObj.createDateLabel = formatCreateDate(item);

        // 正文解析
        String bodyText = TextUtils.isEmpty(item.getTopicDesc()) ? item.getDescription() : item.getTopicDesc();
        bodyText = StatusUtils.formatDescription(bodyText, item.getStatusId(), listType);
        if (item.isAnswer()) {
            bodyText = StatusUtils.formatAnswer(bodyText, item.isRefused(), getContext());
        }

        // The source is compared with a fixed string; only on a match are the news formatting and,
        // when a title exists, the news-title formatting applied.
        if ("\u65b0\u95fb".equals(item.getSource())) {
            bodyText = StatusUtils.formatNews(item.getStatusId(), bodyText);
            if (!TextUtils.isEmpty(item.getTopicTitle()) || !TextUtils.isEmpty(item.getTitle())) {
                bodyText = StatusUtils.formatNewsTitle(bodyText, item.getSource());
            }
        }
        // The length limit comes from the current font level, so changing the level requires
        // `prepareAllItems`.
        int limitLength = FontSizeUtil.getLimitLength(fontSizeLevel);
        // Highlighting applies only when keyword mode is on and the keyword is non-empty.
        if (keywordMode && !TextUtils.isEmpty(this.highlightKeyword)) {
            String highlighted = SNBHtmlUtil.highlight(bodyText);
            preparedShowObj.textFromHtml = SNBHtmlUtil.fromHtml(highlighted, getContext(), true, limitLength);
        } else {
            preparedShowObj.textFromHtml = SNBHtmlUtil.fromHtml(bodyText, getContext(), true, limitLength);
        }

        // The topic title takes priority over the plain title. When both are empty,
        // `titleFromHtml` is not assigned here.
        if (!TextUtils.isEmpty(item.getTopicTitle())) {
            if (keywordMode && !TextUtils.isEmpty(this.highlightKeyword)) {
                String topicTitle = SNBHtmlUtil.highlight(item.getTopicTitle());
                preparedShowObj.titleFromHtml = Html.fromHtml(topicTitle);
            } else {
                preparedShowObj.titleFromHtml = Html.fromHtml(item.getTopicTitle());
            }
        } else if (!TextUtils.isEmpty(item.getTitle())) {
            if (keywordMode && !TextUtils.isEmpty(this.highlightKeyword)) {
                preparedShowObj.titleFromHtml = Html.fromHtml(SNBHtmlUtil.highlight(item.getTitle()));
            } else {
                preparedShowObj.titleFromHtml = Html.fromHtml(item.getTitle());
            }
        }

        preparedShowObj.sourceLabel = String.format(getContext().getString(R.string.source), StatusUtils.formatSource(item.getSource()));

        // A retweeted status is prepared recursively on every call, even if it already has
        // prepared data.
        if (item.getRetweetedStatus() != null) {
            prepareShowObj(item.getRetweetedStatus());
        }
        item.setPreparedShowObj(preparedShowObj);
    }

    /**
     * A missing creation date gives an empty label instead of a formatted one.
     */
    private String formatCreateDate(Status item) {
        // get create_at
        Date createAt = item.getCreatedAt();
        if (createAt == null) {
            return "";
        }
        return DateUtils.formatDate(createAt, getContext());
    }

    /**
     * The status is removed from the cache by its id before it is removed from the list. An
     * out-of-range position throws on the first `get`, which is caught and logged, and nothing
     * changes.
     */
    public void removeItem(int position) {
        try {
            StatusCache.getInstance().remove(getItems().get(position).getStatusId());
            getItems().remove(position);
            AdStatusCache.clearAdCache(activity);
            notifyDataSetChanged();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        try {
            Status status = (Status) getItem(position);
            if (status.getType().equals("USER")) {
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * 设置 列表所在 容器tag
     *
     * @param tag
     */
    public void setFromContextTag(String tag) {
        Logger.debug("setFromContextTag mFromContextTag = " + tag + " this = " + this);
        this.fromContextTag = tag;
    }

    /**
     * Both callbacks fill in missing prepared data before passing the notification on to the base
     * observer.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            prepareMissingItems();
            super.onChanged();
        }

        @Override
        public void onInvalidated() {
            prepareMissingItems();
            super.onInvalidated();
        }
    };


    /**
     * 更新卡片的关注状态
     *
     * @param param 卡片参数
     * @param state 关注状态
     */
    public void updateClientFollow(String param, int state) {
        String paramString = param;
        for (Status status : getItems()) {
            if (lotteryIdMatch(status, paramString)) {
                status.card.clientFollow = state;
            }
        }
        notifyDataSetChanged();
    }

    private boolean lotteryIdMatch(Status status, String paramString) {
        return status.card != null && status.card.param != null && status.card.param.equals(paramString);
    }


    /**
     * Reacts only to the font-size key. It reloads the level with a default of 1, rebuilds all
     * prepared text for the new length limit, and then redraws.
     */
    private KeyValueStorage.OnChangeListener fontSizeListener = new KeyValueStorage.OnChangeListener() {
        @Override
        public void onSharedPreferenceChanged(KeyValueStorage keyValueStorage, String key) {
            if (key.equals(getContext().getString(R.string.key_font_size_level))) {
                fontSizeLevel = keyValueStorage.getInt(key, 1);
                prepareAllItems();
                notifyDataSetChanged();
            }
        }
    };


    /**
     * A missing status id extra reads as 0. Only the first paid mention of a matching status is
     * set to "ANSWERED", and the list is refreshed even when nothing matched.
     */
    private SilentSubscriber<Intent> answerCompleteReceiver = new SilentSubscriber<Intent>() {
        @Override
        public void onNext(Intent intent) {
            long statusId = intent.getLongExtra("extra_status_id", 0);
            for (Status status : getItems()) {
                if (statusId == status.getStatusId() && status.getPaidMention() != null && status.getPaidMention().size() > 0) {
                    status.getPaidMention().get(0).setState("ANSWERED");
                }
            }
            notifyDataSetChanged();
        }
    };

    /**
     * 设置列表数据
     *
     * @param items 要展示的状态列表
     */
    @Override
    public void setItems(ArrayList<Status> items) {
        // The list reference itself is stored rather than copied. Invalidation then makes
        // `dataObserver` prepare any items still missing display data.
        this.items = items;
        notifyDataSetInvalidated();
    }

}
