/*
 * Renders the mixed public timeline list: each PublicTimeline item carries a category code and a
 * JSON data string, getUiType maps the code to a UI_TYPE, and getView inflates or reuses a row and
 * calls the matching holder's bind method, which parses the JSON with Gson and fills the views.
 * Holders are stored as view tags, so a recycled row whose tag fits the needed kind is rebound
 * instead of reinflated. Read state for statuses and ads is loaded lazily from AppPreferences into
 * two lists, grows on clicks, and is written back only when saveReadIds is called. The font size
 * level comes from preferences, and a listener re-renders every row when it changes. setStockExist
 * and setUserFollowing rewrite recommend rows through the fragment and the shared recommend
 * adapters.
 */
package com.sollenex.android.publictimeline.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.http.AdApi;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.common.WebViewActivity;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.TimelineFeedbackActivity;
import com.sollenex.android.community.adapter.HotSpotAdapter;
import com.sollenex.android.community.adapter.HotTagAdapter;
import com.sollenex.android.community.adapter.RecommendAdapter;
import com.sollenex.android.community.model.HotSpot;
import com.sollenex.android.community.model.HotTag;
import com.sollenex.android.community.model.Interview;
import com.sollenex.android.community.model.LiveNews;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineAd;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.RecommendUser;
import com.sollenex.android.community.model.User;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.storage.KeyValueStorage;
import com.sollenex.android.publictimeline.core.PublicTimelineBaseFragment;
import com.sollenex.android.publictimeline.ui.view.TimeLineCardHashTag;
import com.sollenex.android.publictimeline.ui.view.TimeLineStockTag;
import com.sollenex.android.status.ui.model.StockTagInfo;
import com.sollenex.color.StockColorHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PublicTimelineAdapter extends BaseGroupAdapter<PublicTimeline> {
    /**
     * Drawable picked by applyTheme, the night or the day logo depending on the engine's night
     * mode.
     */
    private int placeholderRes;

    private Context ctx;
    private PublicTimelineBaseFragment fragment;
    private LayoutInflater inflater;

    /**
     * Text colours for market live rows: important news uses importantColorRes, other news uses
     * normalColorRes, which applyTheme swaps for the night variant.
     */
    private int importantColorRes = R.color.org;
    private int normalColorRes = R.color.blk_level1;
    /**
     * Font size step passed to every FontSizeUtil size lookup; it also scales the thumbnail bottom
     * margin (8dp plus 4dp per level). It is set from preferences in the constructor and updated
     * by fontSizePrefListener.
     */
    private int fontSizeLevel = 1;
    private KeyValueStorage.OnChangeListener fontSizePrefListener = null;
    /**
     * Formats live news times as hours and minutes, using the default locale and time zone.
     */
    private DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Ids of opened statuses and clicked ads. They stay null until loadReadIds runs, newest ids
     * are first because markReaded inserts at index 0, and saveReadIds persists at most the first
     * 1000.
     */
    private ArrayList<Long> readStatusIds;
    private ArrayList<Long> readAdIds;
    /**
     * One adapter per recommend kind, shared by every recommend row of that kind; bindRecommend
     * creates it on first use and afterwards only swaps its elements.
     */
    private RecommendAdapter userAdapter;
    private RecommendAdapter stockAdapter;

    //热门话题
    private class TodayTopicHolder {
        LinearLayout container;
        TextView topicText;
        NetImageView rightImage;
        RelativeLayout authorRightContainer;
        RelativeLayout authorFootContainer;
        LinearLayout footContainer;
        TextView authorText;
        TextView footerText;
        FrameLayout footerFeedback;
        FrameLayout feedback;
        TextView tagText;
        View tagLayout;
        TimeLineStockTag stockTag;
        TimeLineCardHashTag hashTag;
        TimeLineStockTag leftStockTag;
        TimeLineCardHashTag leftHashTag;
        /**
         * Window position of the feedback button last touched, filled by its touch listener before
         * the click listener reads the y value into "extra_offset".
         */
        int[] location = new int[2];

        /**
         * Parses the status, lays out the pictures, title, info lines, stock or hash tags and
         * feedback buttons, and wires the clicks. Views are reset to the state each status needs,
         * because a recycled row still shows the previous status.
         */
        private void bindTodayTopic(final PublicTimeline timeline) {
            // Gson returns null for a null or empty data string; the early return then leaves the
            // row's views as they were.
            final PublicTimelineStatus status = GsonProvider.getGson().fromJson(timeline.getData(), PublicTimelineStatus.class);
            if (status == null) {
                return;
            }
            // One or two pictures show the first one as a right thumbnail. Three or more fill the
            // bottom strip, but only when the status has a title; without a title they fall back
            // to the right thumbnail. Zero pictures hide both.
            int picLength = status.getPic()==null ? 0 : status.getPic().length;
            if (picLength == 1 || picLength == 2) {
                rightImage.setVisibility(View.VISIBLE);
                footContainer.setVisibility(View.GONE);
                rightImage.setImageUrl(status.getPic()[0]);
            } else if (picLength >= 3) {
                if (!TextUtils.isEmpty(status.getTopicTitle())) {
                    rightImage.setVisibility(View.GONE);
                    footContainer.setVisibility(View.VISIBLE);
                    // Each child of the strip is a NetImageView, filled in order from the picture
                    // array, so the number of children decides how many pictures appear; for
                    // example, three children and five pictures show pictures 0 to 2.
                    for (int i = 0; i < footContainer.getChildCount(); i++) {
                        NetImageView imageView = (NetImageView) footContainer.getChildAt(i);
                        imageView.setImageUrl(status.getPic()[i]);
                    }
                } else {
                    rightImage.setVisibility(View.VISIBLE);
                    footContainer.setVisibility(View.GONE);
                    rightImage.setImageUrl(status.getPic()[0]);
                }
            } else {
                //无图的情况要将图片隐藏掉，不然会出现部分为正常请求图片，部分为占位图，而这二者高度不同。
                rightImage.setVisibility(View.GONE);
                footContainer.setVisibility(View.GONE);
            }

            // Without a title, the description is rendered as HTML with inline icons sized for the
            // font level, in normal weight; a title is shown bold instead.
            if (TextUtils.isEmpty(status.getTopicTitle())) {
                topicText.setText(SNBHtmlUtil.formatHtml(status.getTopicDesc(), ctx, true, FontSizeUtil.getTitleIconSize(fontSizeLevel)));
                topicText.setTypeface(null, Typeface.NORMAL);
            } else {
                topicText.setText(Html.fromHtml(status.getTopicTitle()));
                topicText.setTypeface(null, Typeface.BOLD);
            }

            try {
                //设置显示个数
                topicText.post(new Runnable() {
                    @Override
                    public void run() {
                        // oneLineWidth is the measured width of one text line in pixels; the
                        // truncation below multiplies it by three.
                        int oneLineWidth = topicText.getWidth();
                        int maxLine = 3;
                        // 显示图片则作者与发布来源在图片下方。
                        if (rightImage.getVisibility() == View.VISIBLE && topicText.getLineCount() < 3) {
                            maxLine = 1;
                            authorFootContainer.setVisibility(View.GONE);
                            authorRightContainer.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams lpl = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
                            lpl.bottomMargin = (int) (DisplayUtils.dip2px(8) + fontSizeLevel * DisplayUtils.dip2px(4));
                            rightImage.setLayoutParams(lpl);
                        } else {
                            authorFootContainer.setVisibility(View.VISIBLE);
                            authorRightContainer.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams lpl = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
                            lpl.bottomMargin = (int) DisplayUtils.dip2px(2);
                            rightImage.setLayoutParams(lpl);
                        }
                        //按三行的宽度截断文字
                        if (maxLine == 3) {
                            // The text is ellipsized to fit three lines minus room for a live
                            // icon. For example, a 300 px line and a 20 px icon give 3 * 300 - 20
                            // = 880 px of text width before the end is cut.
                            int width = FontSizeUtil.getLiveIconSize(fontSizeLevel);
                            int lineWidth = maxLine * oneLineWidth - width;
                            CharSequence exactlyText = TextUtils.ellipsize(topicText.getText(), topicText.getPaint(), lineWidth, TextUtils.TruncateAt.END);
                            topicText.setText(exactlyText);
                        }
                    }
                });
            } catch (Exception e) {
                Logger.logException(e);
            }
            // Set here rather than inside the runnable; since the runnable runs after this method
            // returns, its line count and ellipsis are measured with this size.
            topicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeUtil.getTitleTextSize(fontSizeLevel));

            // Statuses in the read list are dimmed to the theme's level 4 text colour, unread ones
            // use level 1; both are resolved from the current theme on each bind.
            if (isReaded(status.getStatusId(), false)) {
                int color = ResourceUtils.getAttrColor(R.attr.attr_text_level4_color, ctx.getTheme());
                topicText.setTextColor(color);
            } else {
                int color = ResourceUtils.getAttrColor(R.attr.attr_text_level1_color, ctx.getTheme());
                topicText.setTextColor(color);
            }

            // Shared by both feedback buttons. A promotion, or a status without feedback options,
            // is removed from the list at once. Otherwise TimelineFeedbackActivity opens with the
            // touch offset, ids, symbol and options, and the footer button adds "extra_is_center".
            // The removal needs the item still present, so a second tap after removal opens the
            // feedback screen instead.
            View.OnClickListener feedbackListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackEvent t4 = new TrackEvent(1100, 47);
                    t4.addProperty("status_id", String.valueOf(status.getStatusId()));
                    EventTracker.track(t4);
                    if (getItems().contains(timeline) && (status.isPromotion() || status.getFeedback() == null)) {
                        getItems().remove(timeline);
                        notifyDataSetChanged();
                    } else {
                        Intent i = new Intent(ctx, TimelineFeedbackActivity.class);
                        Bundle b = new Bundle();
                        b.putFloat("extra_offset", (float) location[1]);
                        b.putLong("extra_timeline_id", timeline.getTimelineId());
                        b.putInt("extra_strategy_id", status.getStrategyId());
                        b.putLong("extra_status_id", status.getStatusId());
                        b.putString("extra_symbol", status.getLinkStockSymbol());
                        b.putParcelableArrayList("extra_feedback", status.getFeedback());
                        if (v.getId() == R.id.topic_short_footer_feedback) {
                            b.putBoolean("extra_is_center", true);
                        }
                        i.putExtras(b);
                        ctx.startActivity(i);
                        // A zero transition removes the default activity animation, so the
                        // feedback screen appears at once over the list.
                        fragment.getActivity().overridePendingTransition(0, 0);
                    }
                }
            };
            feedback.setOnClickListener(feedbackListener);
            footerFeedback.setOnClickListener(feedbackListener);

            // INVISIBLE keeps the buttons' space in the layout, so rows with and without feedback
            // keep the same line layout.
            if (status.getFeedback() == null && !status.isPromotion()) {
                feedback.setVisibility(View.INVISIBLE);
                footerFeedback.setVisibility(View.INVISIBLE);
            } else {
                feedback.setVisibility(View.VISIBLE);
                footerFeedback.setVisibility(View.VISIBLE);
            }

            // The touch listeners return false so the click still fires; they run first and record
            // the button's window position for the click listener to read.
            feedback.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    feedback.getLocationInWindow(location);
                    return false;
                }
            });

            footerFeedback.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    footerFeedback.getLocationInWindow(location);
                    return false;
                }
            });

            // The tag label shows only when the status has a tag; the reset to GONE keeps a
            // recycled row from showing the previous status's tag.
            if (TextUtils.isEmpty(status.getTag())) {
                tagLayout.setVisibility(View.GONE);
            } else {
                tagLayout.setVisibility(View.VISIBLE);
                tagText.setText(status.getTag());
            }

            // Promotions route to their target URL. Other statuses open a web page for their first
            // quote card, with the status id added, or else StatusDetailActivity for result code 1
            // through the fragment. Non-promotion clicks then mark the status read and send a
            // click event.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (status.isPromotion()) {
                            UrlRouter.route(status.getTarget(), ctx);
                            TrackEvent t = new TrackEvent(1100, 42);
                            t.addProperty("dan_id", String.valueOf(timeline.getDanId()));
                            t.addProperty("url", String.valueOf(status.getTarget()));
                            EventTracker.track(t);
                        } else {
                            if (status.getQuoteCards() != null && status.getQuoteCards().size() > 0) {
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                intent.putExtra("extra_status_id", status.getStatusId());
                                intent.putExtra("extra_url_path",
                                        StatusUtils.appendStatusId(status.getQuoteCards().get(0).getTargetUrl(), status.getStatusId()));
                                getContext().startActivity(intent);
                            } else {
                                Intent i = new Intent(ctx, StatusDetailActivity.class);
                                i.putExtra("status_id", status.getStatusId());
                                i.putExtra("extra_source", "ptl");
                                fragment.startActivityForResult(i, 1);
                            }
                            // Marking happens after navigation starts; the dimmed colour appears
                            // the next time the row is bound.
                            markReaded(status.getStatusId(), false);
                            TrackEvent t3 = new TrackEvent(1100, 43);
                            t3.addProperty("status_id", String.valueOf(status.getStatusId()));
                            // Position is the 1-based index of the clicked item, not counting
                            // "last seen here" refresh rows (category 9997) before it. For
                            // example, items [A, refresh, B] give B position 2: A counts 1, the
                            // refresh row counts and is taken back, B counts 2 and stops.
                            int position = 0;
                            t3.addProperty("category_id", String.valueOf(timeline.getCategory()));
                            t3.addProperty("recommend_strategy_id", String.valueOf(status.getStrategyId()));
                            // An item already removed from the list sends no position property.
                            if (getItems().contains(timeline)) {
                                for (PublicTimeline item : getItems()) {
                                    position++;
                                    if (item.getTimelineId() == timeline.getTimelineId()) {
                                        break;
                                    }
                                    if (item.getCategory() == 9997) {
                                        position--;
                                    }
                                }
                                t3.addProperty("position", String.valueOf(position));
                            }
                            if (!TextUtils.isEmpty(status.getLinkStockDesc())) {
                                t3.addProperty("link_stock_desc", status.getLinkStockDesc());
                            }
                            EventTracker.track(t3);
                        }
                    } catch (Exception ex) {
                        // Any failure during routing or tracking is logged, so a tap cannot crash
                        // the list.
                        Logger.logException(ex);
                    }
                }
            });

            // All four tag views are hidden first, then the pair for the card type is shown:
            // short_stock binds the stock tags and hashtag binds the hash tags. Other card types
            // leave all four hidden. hasStockTag is set for both shown types and removes the
            // linked stock or column text from the info lines.
            boolean hasStockTag = false;
            Log.e("TodayTopicHolder",  "status.card==null?" + (status.card == null));
            hashTag.setVisibility(View.GONE);
            stockTag.setVisibility(View.GONE);
            leftHashTag.setVisibility(View.GONE);
            leftStockTag.setVisibility(View.GONE);
            if (status.card != null) {
                switch (status.card.type) {
                    case "short_stock":
                        stockTag.setVisibility(View.VISIBLE);
                        leftStockTag.setVisibility(View.VISIBLE);
                        stockTag.bind(StockColorHelper.getInstance(), status.card, -1L);
                        leftStockTag.bind(StockColorHelper.getInstance(), status.card, -1L);
                        hasStockTag = true;
                        break;
                    case "hashtag":
                        hashTag.setVisibility(View.VISIBLE);
                        leftHashTag.setVisibility(View.VISIBLE);
                        hashTag.bind(status.card, status.getStatusId());
                        leftHashTag.bind(status.card, status.getStatusId());
                        hasStockTag = true;
                        break;
                }
            }
            // The two info lines differ only in the reply count rule: the right-side line omits a
            // zero count, the footer line always includes one.
            if (status.getUser() != null) {
                authorText.setVisibility(View.VISIBLE);
                footerText.setVisibility(View.VISIBLE);
                authorText.setText(buildInfoText(status, timeline, false, hasStockTag));
                footerText.setText(buildInfoText(status, timeline, true, hasStockTag));
            } else {
                authorText.setVisibility(View.GONE);
                footerText.setVisibility(View.GONE);
            }
            // The impression event is sent on every bind, so a promotion rebound by
            // notifyDataSetChanged or scrolling is tracked again.
            if (status.isPromotion()) {
                TrackEvent t = new TrackEvent(1100, 41);
                t.addProperty("dan_id", String.valueOf(timeline.getDanId()));
                t.addProperty("url", String.valueOf(status.getTarget()));
                EventTracker.track(t);
            }
        }
    }

    //访谈
    private class InterviewHolder {
        LinearLayout container;
        TextView titleText;
        TextView descriptionText;
        LinearLayout interviewerList;

        /**
         * Shows the title, formatted description and up to two interviewer names. The interviewer
         * views are cleared first because a recycled row still holds the previous interview's
         * names.
         */
        private void bindInterview(PublicTimeline timeline) {
            final Interview interview = GsonProvider.getGson().fromJson(timeline.getData(), Interview.class);
            titleText.setText(interview.getTitle());
            titleText.setTextSize(FontSizeUtil.getTitleTextSize(fontSizeLevel));
            descriptionText.setText(SNBHtmlUtil.formatHtml(interview.getDescription(), ctx, true, FontSizeUtil.getDescriptionIconSize(fontSizeLevel)));
            descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeUtil.getDescriptionTextSize(fontSizeLevel));
            interviewerList.removeAllViews();
            if (interview.getUsers() != null) {
                // At most two interviewers are shown. A null entry among the first two is skipped
                // without pulling in a later one, so one null among three users shows only one
                // name.
                int size = interview.getUsers().size() > 2 ? 2 : interview.getUsers().size();
                for (int i = 0; i < size; i++) {
                    if (interview.getUsers().get(i) == null) {
                        continue;
                    }
                    View author = inflater.inflate(R.layout.cmy_public_timeline_author_item, interviewerList, false);
                    User user = interview.getUsers().get(i);
                    if (user.getScreenName() != null) {
                        TextView authorText = (TextView) author.findViewById(R.id.interview_author);
                        authorText.setText(user.getScreenName());
                    }
                    interviewerList.addView(author);
                }
            }
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The interview URL is passed through UrlBuilder.buildUrl before routing, and
                    // the click is tracked with the interview id.
                    UrlRouter.route(UrlBuilder.buildUrl(interview.getUrl()), ctx);
                    TrackEvent t = new TrackEvent(1100, 31);
                    t.addProperty("status_id", String.valueOf(interview.getInterviewId()));
                    EventTracker.track(t);
                }
            });
        }

    }

    //实时交易
    private class MarketLiveHolder {
        TextView liveText;
        TextView timeText;
        LinearLayout container;

        /**
         * Shows live news text with inline icons, its creation time as HH:mm, and the important or
         * normal colour on both views.
         */
        private void bindMarketLive(PublicTimeline timeline) {
            final LiveNews liveNews = GsonProvider.getGson().fromJson(timeline.getData(), LiveNews.class);
            liveText.setText(SNBHtmlUtil.formatText(liveNews.getText(), ctx, true, FontSizeUtil.getLiveIconSize(fontSizeLevel)));
            liveText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeUtil.getLiveTextSize(fontSizeLevel));
            timeText.setText(timeFormat.format(liveNews.getCreatedAt()));
            if (liveNews.isImportant()) {
                liveText.setTextColor(ResourceUtils.getColor(importantColorRes));
                timeText.setTextColor(ResourceUtils.getColor(importantColorRes));
            } else {
                liveText.setTextColor(ResourceUtils.getColor(normalColorRes));
                timeText.setTextColor(ResourceUtils.getColor(normalColorRes));
            }
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a target the tap only sends the tracking event.
                    if (!TextUtils.isEmpty(liveNews.getTarget())) {
                        String url = liveNews.getTarget();
                        // A source parameter is added only to URLs that have no query yet; for
                        // example, "a/b" becomes "a/b?source=ptl_live", while "a/b?x=1" is routed
                        // unchanged.
                        if (!url.contains("?")) {
                            url = String.format(Locale.CHINA, "%s?source=%s", url, "ptl_live");
                        }
                        UrlRouter.route(url, getContext());
                    }
                    TrackEvent t = new TrackEvent(1100, 10);
                    t.addProperty("status_id", String.valueOf(liveNews.getId()));
                    EventTracker.track(t);
                }
            });
        }
    }

    //点击刷新提示
    private class RefreshHolder {
        TextView hintText;

        /**
         * Category 9997 shows the "last seen here, tap to refresh" prompt; other refresh rows
         * (9998) show the "no more content, tap to refresh" prompt.
         */
        private void bindRefresh(final PublicTimeline timeline) {
            if (timeline.getCategory() == 9997) {
                hintText.setText("上次看到这里 点击刷新");
            } else {
                hintText.setText("没有更多内容 点击刷新");
            }
        }
    }

    //热门热点
    private class HotSpotHolder {
        RecyclerView recyclerView;

        /**
         * Each bind builds a new horizontal layout manager and HotSpotAdapter from the JSON list,
         * so nothing from a recycled row's previous list remains.
         */
        private void bindHotSpot(final PublicTimeline timeline) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            HotSpotAdapter adapter = new HotSpotAdapter(getContext(), null);
            adapter.setData(GsonProvider.getGson().fromJson(timeline.getData(), new TypeToken<ArrayList<HotSpot>>(){}.getType()));
            recyclerView.setAdapter(adapter);
        }
    }

    //热门tag
    private class HotTagHolder {
        RecyclerView recyclerView;

        /**
         * Hot tags are laid out in a four-column grid, with a new adapter made on each bind from
         * the parsed list.
         */
        private void bindHotTag(final PublicTimeline timeline) {
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));

            ArrayList<HotTag> list = GsonProvider.getGson().fromJson(timeline.getData(), new TypeToken<ArrayList<HotTag>>(){}.getType());
            HotTagAdapter adapter = new HotTagAdapter(fragment, list);
            recyclerView.setAdapter(adapter);
        }
    }

    //广告
    private class AdHolder {
        LinearLayout container;
        NetImageView image;
        LinearLayout imageContainer;
        TextView contentText;
        RelativeLayout imageRightContainer;
        RelativeLayout footContainer;
        TextView authorText;
        TextView footerText;
        FrameLayout footerFeedback;
        FrameLayout feedback;
        TextView tagText;
        TextView shortTagText;

        /**
         * Binds an ad like a topic row: title or description, picture layout, read colour, tag
         * colour, advertiser name, click and dismiss handling. Unlike topics, both feedback
         * buttons always dismiss the ad directly.
         */
        private void bindAd(final PublicTimeline timeline) {
            final PublicTimelineAd ad = GsonProvider.getGson().fromJson(timeline.getData(), PublicTimelineAd.class);
            // Same rule as topics: the description with icons in normal weight when there is no
            // title, otherwise the title in bold.
            if (TextUtils.isEmpty(ad.getTitle())) {
                contentText.setText(SNBHtmlUtil.formatHtml(ad.getDescription(), ctx, true, FontSizeUtil.getTitleIconSize(fontSizeLevel)));
                contentText.setTypeface(null, Typeface.NORMAL);
            } else {
                contentText.setText(Html.fromHtml(ad.getTitle()));
                contentText.setTypeface(null, Typeface.BOLD);
            }
            try {
                // The runnable runs after this method returns, so the image visibility it tests is
                // the one set by the picture logic further down. With a visible image and fewer
                // than three lines, the advertiser line sits beside the image; otherwise it moves
                // to the footer. There is no three-line truncation for ads.
                contentText.post(new Runnable() {
                    @Override
                    public void run() {
                        if (image.getVisibility() == View.VISIBLE
                                && contentText.getLineCount() < 3) {
                            footContainer.setVisibility(View.GONE);
                            imageRightContainer.setVisibility(View.VISIBLE);
                            RelativeLayout.LayoutParams lpl = (RelativeLayout.LayoutParams) image.getLayoutParams();
                            lpl.bottomMargin = (int) (DisplayUtils.dip2px(8) + fontSizeLevel * DisplayUtils.dip2px(4));
                            image.setLayoutParams(lpl);
                        } else {
                            footContainer.setVisibility(View.VISIBLE);
                            imageRightContainer.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams lpl = (RelativeLayout.LayoutParams) image.getLayoutParams();
                            lpl.bottomMargin = (int) DisplayUtils.dip2px(2);
                            image.setLayoutParams(lpl);
                        }
                    }
                });
            } catch (Exception e) {
                Logger.logException(e);
            }

            contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeUtil.getTitleTextSize(fontSizeLevel));

            // Read ads are tracked in a separate id list from statuses, so an ad and a status with
            // the same id do not share read state.
            if (isReaded(ad.getAdId(), true)) {
                int color = ResourceUtils.getAttrColor(R.attr.attr_text_level4_color, ctx.getTheme());
                contentText.setTextColor(color);
            } else {
                int color = ResourceUtils.getAttrColor(R.attr.attr_text_level1_color, ctx.getTheme());
                contentText.setTextColor(color);
            }

            // Same picture rules as topics: one or two pictures use the right image, three or more
            // use the strip only when there is a title, and none hides both.
            int picLength = ad.getImages().length;
            if (picLength == 1 || picLength == 2) {
                image.setVisibility(View.VISIBLE);
                imageContainer.setVisibility(View.GONE);
                image.setImageUrl(ad.getImages()[0]);
            } else if (picLength >= 3) {
                if (!TextUtils.isEmpty(ad.getTitle())) {
                    image.setVisibility(View.GONE);
                    imageContainer.setVisibility(View.VISIBLE);
                    for (int i = 0; i < imageContainer.getChildCount(); i++) {
                        NetImageView imageView = (NetImageView) imageContainer.getChildAt(i);
                        imageView.setImageUrl(ad.getImages()[i]);
                    }
                } else {
                    image.setVisibility(View.VISIBLE);
                    imageContainer.setVisibility(View.GONE);
                    image.setImageUrl(ad.getImages()[0]);
                }
            } else {
                image.setVisibility(View.GONE);
                imageContainer.setVisibility(View.GONE);
            }

            // Both theme attributes are resolved in one call: index 0 for highlighted ads, index 1
            // otherwise, each giving the colour resource used for both tag labels. The array is
            // recycled after use.
            TypedArray array = ctx.getTheme().obtainStyledAttributes(new int[]{R.attr.attr_text_highlight_color, R.attr.attr_text_level4_color});
            if (ad.isHighlight()) {
                tagText.setTextColor(ResourceUtils.getColor(array.getResourceId(0, 0)));
                shortTagText.setTextColor(ResourceUtils.getColor(array.getResourceId(0, 0)));
            } else {
                tagText.setTextColor(ResourceUtils.getColor(array.getResourceId(1, 1)));
                shortTagText.setTextColor(ResourceUtils.getColor(array.getResourceId(1, 1)));
            }
            array.recycle();

            tagText.setVisibility(View.VISIBLE);
            shortTagText.setVisibility(View.VISIBLE);
            tagText.setText(ad.getTag());
            shortTagText.setText(ad.getTag());
            authorText.setVisibility(View.VISIBLE);
            footerText.setVisibility(View.VISIBLE);
            authorText.setText(ad.getAdvertiser());
            footerText.setText(ad.getAdvertiser());

            // A tap marks the ad read, reports the click to the ad API, routes to the ad target
            // and sends a tracking event.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markReaded(ad.getAdId(), true);
                    reportAdClick(ad.getAdId());
                    UrlRouter.route(ad.getTargetUrl(), ctx);
                    TrackEvent t = new TrackEvent(1100, 22);
                    t.addProperty("promotion_id", String.valueOf(ad.getAdId()));
                    EventTracker.track(t);
                }
            });

            // Dismissing removes the ad row when it is still in the list and re-renders; the
            // dismiss event is sent even when the row was already gone.
            View.OnClickListener dismissListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItems().contains(timeline)) {
                        getItems().remove(timeline);
                        notifyDataSetChanged();
                    }
                    TrackEvent t = new TrackEvent(1100, 47);
                    t.addProperty("promotion_id", String.valueOf(ad.getAdId()));
                    EventTracker.track(t);
                }
            };

            feedback.setVisibility(View.VISIBLE);
            footerFeedback.setVisibility(View.VISIBLE);
            feedback.setOnClickListener(dismissListener);
            footerFeedback.setOnClickListener(dismissListener);

            // The ad impression is sent on every bind, so the same ad can be counted again when
            // its row is rebound.
            TrackEvent t = new TrackEvent(1100, 21);
            t.addProperty("promotion_id", String.valueOf(ad.getAdId()));
            EventTracker.track(t);
        }
    }

    //推荐用户与推荐股票
    public class RecommendHolder {
        TextView titleView;
        RecyclerView recyclerView;

        /**
         * Finds the title and horizontal list, then stores itself as the view's tag so getView can
         * find and rebind it on reuse.
         */
        public RecommendHolder(View container) {
            titleView = (TextView) container.findViewById(R.id.recommend_title);
            recyclerView = (RecyclerView) container.findViewById(R.id.recommend_container);
            container.setTag(this);
        }
    }

    /**
     * Order matters: the theme colours are chosen before any row is bound, the font level is read
     * from preferences with a default of 1, then a listener is registered that reloads the level
     * and re-renders all rows when the font size key changes.
     */
    public PublicTimelineAdapter(PublicTimelineBaseFragment context) {
        super(context.getContext());
        ctx = context.getContext();
        fragment = context;
        inflater = LayoutInflater.from(ctx);
        applyTheme();

        fontSizeLevel = SnowballPreferences.getInt(ctx, ResourceUtils.getString(R.string.key_font_size_level), 1);
        fontSizePrefListener = new KeyValueStorage.OnChangeListener() {
            @Override
            public void onSharedPreferenceChanged(KeyValueStorage sharedPreferences, String key) {
                if (key.equals(getContext().getString(R.string.key_font_size_level))) {
                    fontSizeLevel = sharedPreferences.getInt(key, 1);
                    notifyDataSetChanged();
                }
            }
        };
        SnowballPreferences.edit().addListener(fontSizePrefListener);
    }

    /**
     * In day mode only the placeholder changes; the colour fields keep their initial day values.
     */
    private void applyTheme() {
        if (AppEngine.getInstance().isNightMode()) {
            placeholderRes = R.drawable.default_logo_night;
            normalColorRes = R.color.blk_level1_night;
            importantColorRes = R.color.org;
        } else {
            placeholderRes = R.drawable.default_logo;
        }
    }

    /**
     * Each constant's ordinal is returned as the list view type, so the order of constants is the
     * view type numbering, and getViewTypeCount must stay above the highest ordinal (8 with nine
     * constants).
     */
    public enum UI_TYPE {
        UI_TYPE_TODAY_TOPIC,
        UI_TYPE_INTERVIEW,
        UI_TYPE_STOCK_MARKET_LIVE,
        UI_TYPE_HOT_SPOT,
        UI_TYPE_HOT_TAG,
        UI_TYPE_REFRESH,
        UI_TYPE_RECOMMEND,
        UI_TYPE_AD,
        UI_TYPE_UNKNOWN,
    }

    /**
     * A new row is inflated for its kind. A recycled row is reused when its tag holds the matching
     * holder, and a fresh row is inflated when it does not. Only one holder variable ends up
     * non-null, and the final chain calls its bind method.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TodayTopicHolder todayTopicHolder = null;
        InterviewHolder interviewHolder = null;
        MarketLiveHolder marketLiveHolder = null;
        HotSpotHolder hotSpotHolder = null;
        HotTagHolder hotTagHolder = null;
        RefreshHolder refreshHolder = null;
        AdHolder adHolder = null;

        View view;
        PublicTimeline timeline = (PublicTimeline) getItem(position);

        // Recommend rows are bound here, as soon as they are built, because they have no holder
        // variable for the bind chain below.
        if (convertView == null) {
            if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_TODAY_TOPIC) {
                todayTopicHolder = new TodayTopicHolder();
                view = inflateTodayTopic(parent, todayTopicHolder);
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_INTERVIEW) {
                interviewHolder = new InterviewHolder();
                view = inflateInterview(parent, interviewHolder);
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_STOCK_MARKET_LIVE) {
                marketLiveHolder = new MarketLiveHolder();
                view = inflateMarketLive(parent, marketLiveHolder);
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_REFRESH) {
                refreshHolder = new RefreshHolder();
                view = inflateRefresh(parent, refreshHolder);
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_AD) {
                adHolder = new AdHolder();
                view = inflateAd(parent, adHolder);
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_SPOT) {
                hotSpotHolder = new HotSpotHolder();
                view = inflateHotSpot(parent, hotSpotHolder);
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_TAG) {
                hotTagHolder = new HotTagHolder();
                view = inflateHotTag(parent, hotTagHolder);
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_RECOMMEND) {
                view = inflater.inflate(R.layout.timeline_recommend_container, parent, false);
                bindRecommend(timeline, new RecommendHolder(view));
            } else {
                // Unknown categories get a hidden divider with no tag, so nothing is drawn for
                // them.
                view = inflater.inflate(R.layout.widget_line_divider, parent, false);
                view.setVisibility(View.GONE);
            }
        } else {
            // Reuse checks the tag type because a recycled view can come from another kind; on a
            // mismatch a new view replaces it. For recommend rows, only a matching tag leads to a
            // rebind.
            view = convertView;
            if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_TODAY_TOPIC) {
                if (convertView.getTag() instanceof TodayTopicHolder) {
                    todayTopicHolder = (TodayTopicHolder) convertView.getTag();
                } else {
                    todayTopicHolder = new TodayTopicHolder();
                    view = inflateTodayTopic(parent, todayTopicHolder);
                }
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_INTERVIEW) {
                if (convertView.getTag() instanceof InterviewHolder) {
                    interviewHolder = (InterviewHolder) convertView.getTag();
                } else {
                    interviewHolder = new InterviewHolder();
                    view = inflateInterview(parent, interviewHolder);
                }
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_STOCK_MARKET_LIVE) {
                if (convertView.getTag() instanceof MarketLiveHolder) {
                    marketLiveHolder = (MarketLiveHolder) convertView.getTag();
                } else {
                    marketLiveHolder = new MarketLiveHolder();
                    view = inflateMarketLive(parent, marketLiveHolder);
                }
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_REFRESH) {
                if (convertView.getTag() instanceof RefreshHolder) {
                    refreshHolder = (RefreshHolder) convertView.getTag();
                } else {
                    refreshHolder = new RefreshHolder();
                    view = inflateRefresh(parent, refreshHolder);
                }
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_SPOT) {
                if (convertView.getTag() instanceof HotSpotHolder) {
                    hotSpotHolder = (HotSpotHolder) convertView.getTag();
                } else {
                    hotSpotHolder = new HotSpotHolder();
                    view = inflateHotSpot(parent, hotSpotHolder);
                }
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_TAG) {
                if (convertView.getTag() instanceof HotTagHolder) {
                    hotTagHolder = (HotTagHolder) convertView.getTag();
                } else {
                    hotTagHolder = new HotTagHolder();
                    view = inflateHotTag(parent, hotTagHolder);
                }
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_AD) {
                if (convertView.getTag() instanceof AdHolder) {
                    adHolder = (AdHolder) convertView.getTag();
                } else {
                    adHolder = new AdHolder();
                    view = inflateAd(parent, adHolder);
                }
            } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_RECOMMEND) {
                if (convertView.getTag() instanceof RecommendHolder) {
                    bindRecommend(timeline, (RecommendHolder) convertView.getTag());
                }
            }
        }
        // Binding happens for each kind after the inflate-or-reuse step, so new and recycled rows
        // go through the same bind code.
        if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_TODAY_TOPIC && todayTopicHolder != null) {
            Log.e("TodayTopicHolder", "todayTopicHolder==null" + (todayTopicHolder.hashTag == null));
            Log.e("TodayTopicHolder", "todayTopicHolder==null" + (todayTopicHolder.hashTag == null));
            Log.e("TodayTopicHolder", "todayTopicHolder==null" + (todayTopicHolder.leftHashTag == null));
            Log.e("TodayTopicHolder", "todayTopicHolder==null" + (todayTopicHolder.leftStockTag == null));
            todayTopicHolder.bindTodayTopic(timeline);
        } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_INTERVIEW && interviewHolder != null) {
            interviewHolder.bindInterview(timeline);
        } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_STOCK_MARKET_LIVE && marketLiveHolder != null) {
            marketLiveHolder.bindMarketLive(timeline);
        } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_REFRESH && refreshHolder != null) {
            refreshHolder.bindRefresh(timeline);
        } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_SPOT && hotSpotHolder != null) {
            hotSpotHolder.bindHotSpot(timeline);
        } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_AD && adHolder != null) {
            adHolder.bindAd(timeline);
        } else if (getUiType(timeline.getCategory()) == UI_TYPE.UI_TYPE_HOT_TAG && hotTagHolder != null) {
            hotTagHolder.bindHotTag(timeline);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Must be larger than every UI_TYPE ordinal returned by getItemViewType; the adapter
        // reports 10 for nine types.
        return 10;
    }

    /**
     * Returning the UI_TYPE ordinal lets the list hand back only views of the same kind, so the
     * tag checks in getView normally succeed.
     */
    @Override
    public int getItemViewType(int position) {
        PublicTimeline item = (PublicTimeline) getItem(position);
        UI_TYPE type = getUiType(item.getCategory());
        return type.ordinal();
    }

    /**
     * Builds "author · tag · replies". The tag is the linked stock text, or else the column name,
     * and neither is used when a card tag is shown. The author or tag is dropped when it contains
     * the card's stock name. Counts over 10000 show one decimal in units of 万: 12345 becomes
     * "1.2万评论", while 10000 stays "10000评论".
     */
    private String buildInfoText(PublicTimelineStatus status, PublicTimeline timeline,
                                 boolean toShowReplyCount, boolean hasStockTag) {
        String tagsText = "";
        if (!TextUtils.isEmpty(status.getLinkStockDesc()) && !hasStockTag) {
            tagsText = status.getLinkStockDesc();
        } else if (!TextUtils.isEmpty(timeline.getColumnName()) && !hasStockTag) {
            tagsText = timeline.getColumnName();
        }

        String authorText = status.getUser().getScreenName();
        if (!getCardStockName(status).equals("") && authorText.contains(getCardStockName(status))) {
            authorText = "";
        }
        if (!getCardStockName(status).equals("") && tagsText.contains(getCardStockName(status))) {
            tagsText = "";
        }

        // String.format with %.1f rounds half up; for example, 15550 becomes "1.6万".
        String tmp = String.valueOf(status.getReplyCount());
        if (status.getReplyCount() > 10000) {
            tmp = String.format(Locale.CHINA, "%.1f万",status.getReplyCount() / 10000.0);
        }
        String replyText = String.format(Locale.CHINA, "%s评论", tmp);

        StringBuilder text = new StringBuilder();
        boolean append = false;
        // Footer variant: the reply text is always added, even for zero, so author "A" and tag "B"
        // with no replies give "A · B · 0评论", and empty author and tag give "0评论".
        if (toShowReplyCount) {
            if (!TextUtils.isEmpty(authorText)) {
                text.append(authorText);
                append = true;
            }
            if (!TextUtils.isEmpty(tagsText)) {
                if (append) {
                    text.append(" · ");
                }
                text.append(tagsText);
                append = true;
            }
            if (append) {
                text.append(" · ");
            }
            text.append(replyText);
        } else {
            if (!TextUtils.isEmpty(authorText)) {
                text.append(authorText);
                append = true;
            }
            if (!TextUtils.isEmpty(tagsText)) {
                if (append) {
                    text.append(" · ");
                }
                text.append(tagsText);
                append = true;
            }
            if (status.getReplyCount() > 0) {
                if (append) {
                    text.append(" · ");
                }
                text.append(replyText);
            }
        }

        return text.toString();
    }

    /**
     * Returns the stock name parsed from a short_stock card, or an empty string when there is no
     * card, the type differs or parsing yields null; callers compare against "" before the
     * contains checks.
     */
    private String getCardStockName(PublicTimelineStatus status) {
        if (status.card != null && status.card.type.equals("short_stock")) {
            StockTagInfo info = TimeLineStockTag.parseStockInfo(status.card);
            if (info != null) {
                return info.name;
            }
        }
        return "";
    }

    /**
     * Each inflate method creates the layout, stores every needed child in the holder, and tags
     * the view with the holder, which getView checks when recycling.
     */
    private View inflateTodayTopic(ViewGroup parent, TodayTopicHolder holder) {
        View view = inflater.inflate(R.layout.ugc_timeline_today_hot_item, parent, false);
        holder.container = (LinearLayout) view.findViewById(R.id.today_topic_container);
        holder.topicText = (TextView) view.findViewById(R.id.topic_text);
        holder.rightImage = (NetImageView) view.findViewById(R.id.topic_right_image);
        holder.authorRightContainer = (RelativeLayout) view.findViewById(R.id.topic_author_right_container);
        holder.authorFootContainer = (RelativeLayout) view.findViewById(R.id.topic_author_foot_container);
        holder.footContainer = (LinearLayout) view.findViewById(R.id.topic_foot_container);
        holder.authorText = (TextView) view.findViewById(R.id.topic_author);
        holder.footerText = (TextView) view.findViewById(R.id.topic_short_footer_text);
        holder.feedback = (FrameLayout) view.findViewById(R.id.feedback);
        holder.footerFeedback = (FrameLayout) view.findViewById(R.id.topic_short_footer_feedback);
        holder.tagText = (TextView) view.findViewById(R.id.topic_tag);
        holder.tagLayout = view.findViewById(R.id.topic_tag_layout);
        holder.stockTag = (TimeLineStockTag) view.findViewById(R.id.topic_short_stock_tag);
        holder.hashTag = (TimeLineCardHashTag) view.findViewById(R.id.topic_card_hash_id);
        holder.leftStockTag = (TimeLineStockTag) view.findViewById(R.id.topic_left_short_stock_tag);
        holder.leftHashTag = (TimeLineCardHashTag) view.findViewById(R.id.topic_left_card_hash_id);

        view.setTag(holder);
        return view;
    }

    private View inflateInterview(ViewGroup parent, InterviewHolder holder) {
        View view = inflater.inflate(
                R.layout.cmy_timeline_interview, parent, false);
        holder.container = (LinearLayout) view.findViewById(R.id.interview_container);
        holder.titleText = (TextView) view.findViewById(R.id.interview_topic_title);
        holder.descriptionText = (TextView) view.findViewById(R.id.interview_description);
        holder.interviewerList = (LinearLayout) view.findViewById(R.id.interviewer_list);

        view.setTag(holder);
        return view;
    }

    private View inflateMarketLive(ViewGroup parent, MarketLiveHolder holder) {
        View view = this.inflater.inflate(
                R.layout.cmy_timeline_market_live_item, parent, false);
        holder.liveText = (TextView) view.findViewById(R.id.market_live_text);
        holder.timeText = (TextView) view.findViewById(R.id.market_live_time);
        holder.container = (LinearLayout) view.findViewById(R.id.market_live);

        view.setTag(holder);
        return view;
    }

    private View inflateRefresh(ViewGroup parent, RefreshHolder holder) {
        View view = this.inflater.inflate(
                R.layout.cmy_timeline_refresh, parent, false);
        holder.hintText = (TextView) view.findViewById(R.id.refresh_id);

        view.setTag(holder);
        return view;
    }

    /**
     * The ad layout uses the same view ids as the topic layout, so the ad holder maps them onto
     * its own field names.
     */
    private View inflateAd(ViewGroup parent, AdHolder holder) {
        View view = this.inflater.inflate(
                R.layout.ugc_timeline_ad_item, parent, false);
        holder.container = (LinearLayout) view.findViewById(R.id.today_topic_container);
        holder.contentText = (TextView) view.findViewById(R.id.topic_text);
        holder.image = (NetImageView) view.findViewById(R.id.topic_right_image);
        holder.imageRightContainer = (RelativeLayout) view.findViewById(R.id.topic_author_right_container);
        holder.footContainer = (RelativeLayout) view.findViewById(R.id.topic_author_foot_container);
        holder.imageContainer = (LinearLayout) view.findViewById(R.id.topic_foot_container);
        holder.authorText = (TextView) view.findViewById(R.id.topic_author);
        holder.footerText = (TextView) view.findViewById(R.id.topic_short_footer_text);
        holder.shortTagText = (TextView) view.findViewById(R.id.short_topic_tag);
        holder.feedback = (FrameLayout) view.findViewById(R.id.feedback);
        holder.footerFeedback = (FrameLayout) view.findViewById(R.id.topic_short_footer_feedback);
        holder.tagText = (TextView) view.findViewById(R.id.topic_tag);

        view.setTag(holder);
        return view;
    }

    private View inflateHotSpot(ViewGroup parent, HotSpotHolder holder) {
        View view = this.inflater.inflate(
                R.layout.cmy_timeline_hotspot, parent, false);
        holder.recyclerView = (RecyclerView) view.findViewById(R.id.hot_spot);

        view.setTag(holder);
        return view;
    }

    /**
     * The hot tag layout uses the same R.id.hot_spot id for its list as the hot spot layout.
     */
    private View inflateHotTag(ViewGroup parent, HotTagHolder holder) {
        View view = this.inflater.inflate(
                R.layout.cmy_timeline_hottag, parent, false);
        holder.recyclerView = (RecyclerView) view.findViewById(R.id.hot_spot);

        view.setTag(holder);
        return view;
    }

    /**
     * The data is a JSON object with type, id, elements and an optional name and saved scroll
     * offset. The title defaults to a fixed text per type, and the shared adapter for USER or
     * STOCK gets the new elements and timeline id. Other types leave the list without an adapter.
     */
    private void bindRecommend(final PublicTimeline timeline, final RecommendHolder holder) {
        final JsonObject json = GsonProvider.getGson().fromJson(timeline.getData(), JsonObject.class);
        String type = json.get("type").getAsString();
        String name = json.get("id").getAsString();
        final JsonArray elements = json.get("elements").getAsJsonArray();
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The RecyclerView may be recycled from another recommend row, so earlier listeners are
        // cleared before a new one is added for this timeline.
        holder.recyclerView.clearOnScrollListeners();
        holder.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastScrollState = 0;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The offset is saved only when scrolling comes to rest (a non-zero state followed
                // by 0). It is written into the JSON and stored back in the timeline's data, so
                // the next bind of this item restores it.
                if (lastScrollState != 0 && newState == 0) {
                    json.addProperty("scroll", recyclerView.computeHorizontalScrollOffset());
                    timeline.setData(GsonProvider.getGson().toJson(json));
                }
                lastScrollState = newState;
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        if ("USER".equals(type)) {
            String title = json.has("name") && json.get("name") != null ? json.get("name").getAsString() : "推荐用户";
            holder.titleView.setText(title);
            if (userAdapter == null) {
                userAdapter = new RecommendAdapter(fragment, 1001, elements, name);
            } else {
                userAdapter.setElements(elements);
            }
            userAdapter.setTimelineId(timeline.getTimelineId());
            holder.recyclerView.setAdapter(userAdapter);
        } else if ("STOCK".equals(type)) {
            String title = json.has("name") && json.get("name") != null ? json.get("name").getAsString() : "推荐股票";
            holder.titleView.setText(title);
            if (stockAdapter == null) {
                stockAdapter = new RecommendAdapter(fragment, 1002, elements, name);
            } else {
                stockAdapter.setElements(elements);
            }
            stockAdapter.setTimelineId(timeline.getTimelineId());
            holder.recyclerView.setAdapter(stockAdapter);
        }
        // Restores a saved offset assuming 144dp per item. Anchor is offset / width + 1, and left
        // is width * anchor - offset. For example, with width 432 px and offset 1000, anchor = 2 +
        // 1 = 3 and left = 1296 - 1000 = 296, so item 3 is placed 296 px from the start, where it
        // sat before.
        if (json.has("scroll")) {
            int offset = json.get("scroll").getAsInt();
            int dp9f = (int) DisplayUtils.dip2px(144f);
            int anchorIndex = offset / dp9f + 1;
            int left = dp9f * anchorIndex - offset;
            ((LinearLayoutManager) holder.recyclerView.getLayoutManager()).scrollToPositionWithOffset(anchorIndex, left);
        }
    }

    /**
     * Categories 0 to 4 and 12 share the topic row, 9997 and 9998 share the refresh row, and any
     * code not listed maps to UNKNOWN, which getView draws as a hidden divider.
     */
    public PublicTimelineAdapter.UI_TYPE getUiType(int category) {
        switch (category) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 12:
                return UI_TYPE.UI_TYPE_TODAY_TOPIC;
            case 5:
                return UI_TYPE.UI_TYPE_INTERVIEW;
            case 6:
                return UI_TYPE.UI_TYPE_STOCK_MARKET_LIVE;
            case 9997:
            case 9998:
                return UI_TYPE.UI_TYPE_REFRESH;
            case 9999:
                return UI_TYPE.UI_TYPE_HOT_SPOT;
            case 9996:
                return UI_TYPE.UI_TYPE_HOT_TAG;
            case 9:
                return UI_TYPE.UI_TYPE_RECOMMEND;
            case 14:
                return UI_TYPE.UI_TYPE_AD;
            default:
                return UI_TYPE.UI_TYPE_UNKNOWN;
        }
    }

    public boolean isTodayTopic(PublicTimelineAdapter.UI_TYPE type) {
        return type == UI_TYPE.UI_TYPE_TODAY_TOPIC;
    }

    /**
     * Each list is loaded once, on first use, from its JSON key, with "[]" as the default so it
     * starts empty; later calls keep the in-memory list.
     */
    private void loadReadIds() {
        if (readStatusIds == null) {
            String json = AppPreferences.getString("readed_status_ids", "[]");
            readStatusIds = GsonProvider.getGson().fromJson(json, new TypeToken<ArrayList<Long>>(){}.getType());
        }
        if (readAdIds == null) {
            String json = AppPreferences.getString("readed_ad_ids", "[]");
            readAdIds = GsonProvider.getGson().fromJson(json, new TypeToken<ArrayList<Long>>(){}.getType());
        }
    }

    /**
     * The check runs on the in-memory list, so ids marked since the last save already count as
     * read.
     */
    private boolean isReaded(long statusId, boolean isAd) {
        loadReadIds();
        if (isAd) {
            return readAdIds.contains(statusId);
        }
        return readStatusIds.contains(statusId);
    }

    /**
     * New ids go to the front and duplicates are ignored, so the list stays ordered newest first
     * for the 1000-entry cut in saveReadIds. Nothing is persisted until saveReadIds is called.
     */
    private void markReaded(long statusId, boolean isAd) {
        loadReadIds();
        if (isAd) {
            if (!readAdIds.contains(statusId)) {
                readAdIds.add(0, statusId);
            }
        } else if (!readStatusIds.contains(statusId)){
            readStatusIds.add(0, statusId);
        }
    }

    /**
     * Writes both lists, each cut to its first 1000, meaning newest, entries; for example, 1500
     * ids keep the 1000 most recently marked. It does nothing until a read check or mark has
     * loaded the lists.
     */
    public void saveReadIds() {
        if (ctx != null && readStatusIds != null) {
            int end = readStatusIds.size() > 1000 ? 1000 : readStatusIds.size();
            AppPreferences.putString("readed_status_ids", GsonProvider.getGson().toJson(readStatusIds.subList(0, end)));
            int end2 = readAdIds.size() > 1000 ? 1000 : readAdIds.size();
            AppPreferences.putString("readed_ad_ids", GsonProvider.getGson().toJson(readAdIds.subList(0, end2)));
        }
    }

    /**
     * 根据条件遍历缓存中的个股热推，修改缓存中对应个股的自选状态，并刷新界面
     */
    public void setStockExist(String symbol, boolean exist) {
        // For each STOCK recommend row, the elements are decoded, the first stock with the symbol
        // gets its watch flag set, and the re-serialized element list is passed to the fragment
        // with the timeline id. The shared stock adapter is then updated so the visible row
        // changes without a rebind.
        if (TextUtils.isEmpty(symbol)) return;
        for (PublicTimeline timeline : getItems()) {
            if (timeline.getCategory() != 9) continue;
            JsonObject json = GsonProvider.getGson().fromJson(timeline.getData(), JsonObject.class);
            String type = json.get("type").getAsString();
            if (!"STOCK".equals(type)) continue;
            JsonArray data = json.get("elements").getAsJsonArray();
            ArrayList<RecommendStock> stocks = GsonProvider.getGson().fromJson(data,
                    new TypeToken<List<RecommendStock>>(){}.getType());
            for (RecommendStock stock : stocks) {
                if (symbol.equals(stock.getSymbol())) {
                    stock.setHasExist(exist);
                    break;
                }
            }
            String stockData = GsonProvider.getGson().toJson(stocks, new TypeToken<List<RecommendStock>>(){}.getType());
            fragment.updateTimelineData(timeline.getTimelineId(), stockData);
        }
        if (stockAdapter != null) {
            stockAdapter.setStockExist(symbol, exist);
        }
    }

    /**
     * 根据条件遍历缓存中的推荐用户，修改缓存中对应用户的关注状态，并刷新界面
     */
    public void setUserFollowing(long userId, boolean following) {
        // Same flow as setStockExist for USER recommend rows: the first user with the id gets the
        // follow flag, the fragment receives the updated element list, and the shared user adapter
        // is updated.
        for (PublicTimeline timeline : getItems()) {
            if (timeline.getCategory() != 9) continue;
            JsonObject json = GsonProvider.getGson().fromJson(timeline.getData(), JsonObject.class);
            String type = json.get("type").getAsString();
            if (!"USER".equals(type)) continue;
            JsonArray data = json.get("elements").getAsJsonArray();
            ArrayList<RecommendUser> users = GsonProvider.getGson().fromJson(data,
                    new TypeToken<List<RecommendUser>>(){}.getType());
            for (RecommendUser user : users) {
                if (user.getUserId() == userId) {
                    user.setFollowing(following);
                    break;
                }
            }
            String userData = GsonProvider.getGson().toJson(users, new TypeToken<List<RecommendUser>>(){}.getType());
            fragment.updateTimelineData(timeline.getTimelineId(), userData);
        }
        if (userAdapter != null) {
            userAdapter.setUserFollowing(userId, following);
        }
    }

    /**
     * Sends the ad click report without waiting: the call is skipped when no ad API is available,
     * the result is ignored and errors are only logged.
     */
    private void reportAdClick(long adId) {
        ApiManager.getInstance();
        AdApi adApi = ApiManager.getAdApi();
        if (adApi == null) return;
        adApi.markAdClicked(adId, new ClientCallback<Boolean>(fragment) {
            @Override
            public void onResponse(Boolean data) {
            }

            @Override
            public void onError(SNBFClientException exception) {
                Logger.logException(exception);
            }
        });
    }

}
