/*
 * Renders a content ad row in the public timeline list as an item provider. bind parses the row's
 * JSON into an ad and fills the title or description, cover images, tag, advertiser and feedback
 * buttons. It then records an exposure event and reports the exposure to the server on every bind.
 * findViews must run first, because the view fields are reassigned from whichever row is being
 * bound. Clicking the row marks the ad read, refreshes the row and opens the ad's target address,
 * while clicking either feedback view removes the row from the adapter.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineAd;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.publictimeline.model.PublicTimelineStyle;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;
import com.sollenex.gear.account.AccountManager;

/**
 * 列表中的内容广告
 */ public class PublicTimelineAdHolder extends BaseItemProvider {
    private PublicTimelineItemFragmentV2 fragment;
    private PublicTimelineAdapterV2 adapter;
    private LinearLayout todayTopicContainer;
    private NetImageView topicRightImage;
    private LinearLayout topicFootContainer;
    private TextView topicText;
    private RelativeLayout authorRightContainer;
    private RelativeLayout authorFootContainer;
    private TextView authorText;
    private TextView shortFooterText;
    private FrameLayout shortFooterFeedback;
    private FrameLayout feedbackView;
    /**
     * Colors for read and unread text; the constructor swaps in the night variants when night mode
     * is on, so they reflect the mode at the time the provider was created.
     */
    private int level4Color = ResourceUtils.getColor(R.color.blk_level4);
    private int level1Color = ResourceUtils.getColor(R.color.blk_level1);
    //标签
    private TextView topicTag;
    private TextView shortTopicTag;
    /**
     * Position given at construction; font sizes and the image margin use it rather than the
     * position argument passed to bind.
     */
    private int position;

    /**
     * Entry point from the adapter; the item is cast to PublicTimeline, so this provider must only
     * receive such items.
     */
    @Override
    public void convert(BaseViewHolder helper, Object item, int position) {
        bind(helper, (PublicTimeline) item, position);
    }

    public PublicTimelineAdHolder(@NonNull PublicTimelineItemFragmentV2 fragment, PublicTimelineAdapterV2 adapter, int position) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.position = position;
        if (AppEngine.getInstance().isNightMode()) {
            level4Color = ResourceUtils.getColor(R.color.blk_level4_night);
            level1Color = ResourceUtils.getColor(R.color.blk_level1_night);
        }
    }

    public void bind(BaseViewHolder helper, PublicTimeline timeline, int position) {
        findViews(helper);

        // The ad is parsed again from the row's raw data each time the row is bound.
        final PublicTimelineAd ad = GsonProvider.getGson().fromJson(timeline.getData(), PublicTimelineAd.class);

        PublicTimelineStyle publicTimelineStyle;
        // The style config is optional: with no stored string the default PublicTimelineStyle is
        // used, and a stored string can still parse to null, which the checks below handle.
        String publicTimelineStyleDataString = AppPreferences.getPublicTimelineConfigTypeface("");
        publicTimelineStyle = new PublicTimelineStyle();
        if (!TextUtils.isEmpty(publicTimelineStyleDataString)) {
            publicTimelineStyle = GsonProvider.getGson().fromJson(publicTimelineStyleDataString, PublicTimelineStyle.class);
        }

        boolean typeface;
        // Ads without a title show their description as rich text instead.
        if (TextUtils.isEmpty(ad.getTitle())) {
            topicText.setText(SNBHtmlUtil.fromHtml(ad.getDescription(), fragment.getContext(), true, FontSizeUtil.getTitleHtmlSize(this.position)));
            // Description text is bold only when a weight is set and differs from REGULAR; for
            // example, no style or a null weight gives NORMAL, and weight "BOLD" gives BOLD.
            typeface = ((publicTimelineStyle != null && publicTimelineStyle.getDescriptionStyle() != null && publicTimelineStyle.getDescriptionStyle().getFontWeight() != null)) && !publicTimelineStyle.getDescriptionStyle().getFontWeight().equals("REGULAR");
        } else {
            topicText.setText(Html.fromHtml(ad.getTitle()));
            // Title text works the other way: it is bold unless a weight of exactly REGULAR is
            // set, so a missing style still gives BOLD.
            typeface = publicTimelineStyle == null || publicTimelineStyle.getTitleStyle() == null || publicTimelineStyle.getTitleStyle().getFontWeight() == null || !publicTimelineStyle.getTitleStyle().getFontWeight().equals("REGULAR");
        }
        topicText.setTypeface(null, typeface ? Typeface.BOLD : Typeface.NORMAL);

        try {
            // findViews reassigns these fields on every bind, so the runnable captures this row's
            // views in locals instead of reading the fields when it runs.
            final TextView topicText = this.topicText;
            final NetImageView topicRightImage = this.topicRightImage;
            final RelativeLayout authorFootContainer = this.authorFootContainer;
            final RelativeLayout authorRightContainer = this.authorRightContainer;
            // Posted so it runs after layout, when getLineCount reflects the wrapped text and the
            // image visibility set further down in bind has already been applied.
            topicText.post(new Runnable() {
                @Override
                public void run() {
                    // A right image beside fewer than three lines of text leaves room for the
                    // author beside the text; otherwise the author moves to the footer.
                    if (topicRightImage.getVisibility() == View.VISIBLE &&
                            topicText.getLineCount() < 3) {
                        authorFootContainer.setVisibility(View.GONE);
                        authorRightContainer.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topicRightImage.getLayoutParams();
                        // The margin grows with the font-size position: 8dp plus 4dp per step, so
                        // position 2 gives 8 + 8 = 16dp, converted to pixels and truncated to int.
                        params.bottomMargin = (int) (DisplayUtils.dpToPx(8.0F) + PublicTimelineAdHolder.this.position * DisplayUtils.dpToPx(4.0F));
                        topicRightImage.setLayoutParams(params);
                    } else {
                        authorFootContainer.setVisibility(View.VISIBLE);
                        authorRightContainer.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topicRightImage.getLayoutParams();
                        params.bottomMargin = (int) (DisplayUtils.dpToPx(2.0F));
                        topicRightImage.setLayoutParams(params);
                    }
                }
            });
        } catch (Exception e) {
            Logger.INSTANCE.log(e);
        }

        //设置内容字号
        topicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeUtil.getTitleSize(this.position));

        //设置内容颜色
        boolean readed = adapter.isReaded(ad.getAdId(), true);
        // Read state is looked up by ad id with the ad flag true, the same key onAdClick marks, so
        // a clicked ad turns level4 on its next bind.
        if (readed) {
            topicText.setTextColor(level4Color);
        } else {
            topicText.setTextColor(level1Color);
        }

        //显示封面图
        int length = ad.getImages().length;
        // One or two images show the first on the right; three or more show a footer strip only
        // when a title exists; no images hides both image areas.
        if (length == 1 || length == 2) {
            topicRightImage.setVisibility(View.VISIBLE);
            topicFootContainer.setVisibility(View.GONE);
            topicRightImage.load(ad.getImages()[0]);
        } else if (length >= 3) {
            if (!TextUtils.isEmpty(ad.getTitle())) {
                topicRightImage.setVisibility(View.GONE);
                topicFootContainer.setVisibility(View.VISIBLE);
                // Each child of the footer container is treated as a NetImageView and loads the
                // image at the same index, so the ad needs at least as many images as the
                // container has children.
                for (int i = 0; i < topicFootContainer.getChildCount(); i++) {
                    ((NetImageView) (topicFootContainer.getChildAt(i))).load(ad.getImages()[i]);
                }
            } else {
                // Without a title, three or more images still fall back to the first image on the
                // right.
                topicRightImage.setVisibility(View.VISIBLE);
                topicFootContainer.setVisibility(View.GONE);
                topicRightImage.load(ad.getImages()[0]);
            }
        } else {
            topicRightImage.setVisibility(View.GONE);
            topicFootContainer.setVisibility(View.GONE);
        }

        //设置标签
        TypedArray ta1 = fragment.getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_text_highlight_color, R.attr.attr_text_level4_color});

        // Index 0 of ta1 is the theme's highlight color and index 1 its level4 color, in the order
        // the attributes were requested; both tag views get the same color.
        if (ad.isHighlight()) {
            topicTag.setTextColor(ResourceUtils.getColor(ta1.getResourceId(0, 0)));
            shortTopicTag.setTextColor(ResourceUtils.getColor(ta1.getResourceId(0, 0)));
        } else {
            topicTag.setTextColor(ResourceUtils.getColor(ta1.getResourceId(1, 1)));
            shortTopicTag.setTextColor(ResourceUtils.getColor(ta1.getResourceId(1, 1)));
        }
        // Recycled once both colors are read; the array must not be read after this.
        ta1.recycle();
        // Tag and advertiser text go to both the regular and the short footer views, so either
        // layout variant shows them.
        topicTag.setVisibility(View.VISIBLE);
        shortTopicTag.setVisibility(View.VISIBLE);
        topicTag.setText(ad.getTag());
        shortTopicTag.setText(ad.getTag());
        authorText.setVisibility(View.VISIBLE);
        shortFooterText.setVisibility(View.VISIBLE);
        authorText.setText(ad.getAdvertiser());
        shortFooterText.setText(ad.getAdvertiser());

        //注册点击事件
        todayTopicContainer.setOnClickListener(view -> onAdClick(ad, timeline, view));
        // One listener serves both feedback views, so either one dismisses the same row.
        View.OnClickListener feedbackListener = view -> onDismissClick(timeline, ad, view);

        feedbackView.setVisibility(View.VISIBLE);
        shortFooterFeedback.setVisibility(View.VISIBLE);
        feedbackView.setOnClickListener(feedbackListener);
        shortFooterFeedback.setOnClickListener(feedbackListener);

        //广告曝光埋点
        TrackEvent trackEvent = new TrackEvent(1100, 21);
        // Exposure is tracked on each bind, so a row scrolled back into view is counted again.
        trackEvent.addProperty("promotion_id", String.valueOf(ad.getAdId()));
        EventTracker.track(trackEvent);

        //广告曝光上报
        ApiManager.getHttpClient().reportAdExposure(ad.getAdId(), AccountManager.getInstance().getUserId(), new HttpCallback<JsonObject>() {
            // Both callbacks ignore the result; a failed exposure report is neither retried nor
            // shown.
            @Override
            public void onSuccess(JsonObject response) {

            }

            @Override
            public void onFailure(SNBFClientException exception) {

            }
        });

    }

    /**
     * 广告点击
     */
    private void onAdClick(PublicTimelineAd ad, PublicTimeline timeline, View view) {
        // Marking the ad read before the refresh lets the refreshed row pick up the level4 color.
        adapter.markReaded(ad.getAdId(), true);
        if (fragment != null) {
            fragment.refreshTimelineItem(timeline.getTimelineId());
        }
        //打开广告地址
        UrlRouter.open(ad.getTargetUrl(), fragment.getContext());

        //点击广告埋点
        TrackEvent trackEvent = new TrackEvent(1100, 22);
        trackEvent.addProperty("promotion_id", String.valueOf(ad.getAdId()));
        EventTracker.track(trackEvent);
    }

    /**
     * 不喜欢广告的点击事件
     */
    private void onDismissClick(PublicTimeline timeline, PublicTimelineAd ad, View v) {
        // The row is removed only while it is still in the adapter's data; the dismiss event below
        // is tracked either way.
        if (adapter.getData().contains(timeline)) {
            adapter.removeTimeline(timeline);
        }

        TrackEvent trackEvent = new TrackEvent(1100, 47);
        trackEvent.addProperty("promotion_id", String.valueOf(ad.getAdId()));
        EventTracker.track(trackEvent);
    }

    /**
     * Looks up every view that bind uses from the row's holder; it must run before any other step
     * of bind.
     */
    private void findViews(BaseViewHolder helper) {
        todayTopicContainer = helper.getView(R.id.today_topic_container);
        topicRightImage = helper.getView(R.id.topic_right_image);
        topicFootContainer = helper.getView(R.id.topic_foot_container);
        topicText = helper.getView(R.id.topic_text);
        authorRightContainer = helper.getView(R.id.topic_author_right_container);
        authorFootContainer = helper.getView(R.id.topic_author_foot_container);
        authorText = helper.getView(R.id.topic_author);
        shortFooterText = helper.getView(R.id.topic_short_footer_text);
        shortFooterFeedback = helper.getView(R.id.topic_short_footer_feedback);
        feedbackView = helper.getView(R.id.feedback);
        //标签的view
        topicTag = helper.getView(R.id.topic_tag);
        shortTopicTag = helper.getView(R.id.short_topic_tag);
    }

    @Override
    public int viewType() {
        // View type 2 identifies ad rows and differs from the interview provider's 1 and the
        // quoted-post provider's 9.
        return 2;
    }

    @Override
    public int layout() {
        return R.layout.ugc_timeline_ad_item;
    }
}
