/*
 * Lays out a hot-topic timeline row by showing exactly one of seven layout variants and binding
 * the item to it. bindItem looks up the views, parses the item's JSON as a PublicTimelineStatus
 * and hides every variant. It then builds the main text from the topic title or description and
 * reads an optional style configuration from preferences. A variant is picked by priority: comment
 * or retweet, then offer, then cover picture, then one or two pictures, and otherwise the default.
 * For one or two pictures, the choice among three variants depends on how many lines the text
 * would take, estimated with a hidden measuring TextView.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.publictimeline.model.PublicTimelineStyle;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase1;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase2;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase3;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase4;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase5;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase6;
import com.sollenex.android.publictimeline.ui.view.TimeLineItemLayoutCase7;

public class TodayHotItemProvider extends BaseItemProvider {

    private PublicTimelineItemFragmentV2 fragment;
    private PublicTimelineAdapterV2 adapter;
    private PublicTimelineCategory category;
    private int position;
    private WeakHandler msgDispatcher;

    /**
     * A hidden TextView used only for measuring; it gets its font size and typeface before
     * measureLineRatio reads its paint.
     */
    private TextView lineCountTestView;
    //列出7个View,根据一定的规则显示
    private TimeLineItemLayoutCase1 caseOneView;
    private TimeLineItemLayoutCase2 caseTwoView;
    private TimeLineItemLayoutCase3 caseThreeView;
    private TimeLineItemLayoutCase4 caseFourView;
    private TimeLineItemLayoutCase5 caseFiveView;
    private TimeLineItemLayoutCase6 caseSixView;
    private TimeLineItemLayoutCase7 caseSevenView;

    /**
     * The item must be a PublicTimeline, or the cast throws.
     */
    @Override
    public void convert(BaseViewHolder helper, Object item, int position) {
        bindItem(helper, (PublicTimeline) item, position);
    }

    public TodayHotItemProvider(@NonNull PublicTimelineItemFragmentV2 fragment, PublicTimelineAdapterV2 adapter, @NonNull PublicTimelineCategory category, int position, WeakHandler msgDispatcher) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.category = category;
        this.position = position;
        this.msgDispatcher = msgDispatcher;
    }

    /**
     * Font sizes in this method are looked up with the position field set in the constructor.
     */
    public void bindItem(BaseViewHolder helper, PublicTimeline timeline, int position){
        bindViews(helper);
        // Each of these checks stops the bind when the item, its JSON or the parsed status is
        // missing.
        if (timeline == null) return;
        if (!JsonUtils.isValidJson(timeline.getData())) return;
        PublicTimelineStatus status = GsonProvider.getGson().fromJson(timeline.getData(), PublicTimelineStatus.class);
        if (status == null) return;
        // Handlers are assigned only after parsing has succeeded.
        setMsgHandlers();

        int picCount = status.getPic().length; //图片数量
        //开始重置View
        caseOneView.setVisibility(View.GONE);
        // All seven variants are hidden first, so exactly one is visible after the branches below,
        // even on a recycled row.
        caseTwoView.setVisibility(View.GONE);
        caseThreeView.setVisibility(View.GONE);
        caseFourView.setVisibility(View.GONE);
        caseFiveView.setVisibility(View.GONE);
        caseSixView.setVisibility(View.GONE);
        caseSevenView.setVisibility(View.GONE);

        //提前设置显示字体大小
        lineCountTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSizeUtil.getTitleTextSize(this.position));

        Spanned text = null;  // 主要显示内容
        float lineRatio = 0;  // 标题或主要内容行数
        int textHeight = 1;
        // An empty stored configuration keeps the default PublicTimelineStyle; otherwise the JSON
        // is parsed, which can yield null, hence the null checks below.
        String typefaceStyle = AppPreferences.getPublicTimelineConfigTypeface("");
        PublicTimelineStyle publicTimelineStyle = new PublicTimelineStyle();
        if (!TextUtils.isEmpty(typefaceStyle)) {
            publicTimelineStyle = GsonProvider.getGson().fromJson(typefaceStyle, PublicTimelineStyle.class);
        }

        // Without a topic title the description becomes the text, and paid-mention HTML gets its
        // own rendering only while the status is unread.
        if (TextUtils.isEmpty(status.getTopicTitle())) {
            if (status.getTopicDesc() != null && status.getTopicDesc().contains("paid_mention") && !adapter.isReaded(status.getStatusId(), false)) {
                text = SNBHtmlUtil.fromPaidMentionHtml(status.getTopicDesc(), this.fragment.getContext(), false, FontSizeUtil.getDescTextSize(this.position));
            } else {
                //直接解析成html格式
                text = SNBHtmlUtil.fromTopicHtml(status.getTopicDesc(), this.fragment.getContext(), true, FontSizeUtil.getDescTextSize(this.position));
            }

            // textHeight is 0 for the REGULAR font type and 1 for any other; without a configured
            // type, descriptions default to 0 and titles to 1. Example: a title style with
            // fontType BOLD gives 1.
            if (publicTimelineStyle != null && publicTimelineStyle.getDescStyle() != null && publicTimelineStyle.getDescStyle().getFontType() != null) {
                textHeight = publicTimelineStyle.getDescStyle().getFontType().equals("REGULAR") ? 0 : 1;
            } else {
                textHeight = 0;
            }
        } else {
            text = Html.fromHtml(status.getTopicTitle());
            if (publicTimelineStyle != null && publicTimelineStyle.getTitleStyle() != null && publicTimelineStyle.getTitleStyle().getFontType() != null) {
                textHeight = publicTimelineStyle.getTitleStyle().getFontType().equals("REGULAR") ? 0 : 1;
            } else {
                textHeight = 1;
            }
        }
        // Falls back to 3 lines only when the parsed style is null.
        int lineCount = publicTimelineStyle != null ? publicTimelineStyle.getLineCount() : 3;

        int titleColor;
        // Read statuses get the level-4 text color and unread ones the level-1 color.
        if (adapter.isReaded(status.getStatusId(), false)) {
            titleColor = ResourceUtils.resolveThemeColor(R.attr.attr_text_level4_color, this.fragment.getContext().getTheme());
        } else {
            titleColor = ResourceUtils.resolveThemeColor(R.attr.attr_text_level1_color, this.fragment.getContext().getTheme());
        }
        // A comment or retweet (case 7) beats an offer (case 6), which beats a cover picture (case
        // 5); for example, a retweet with an offer still gets case 7.
        if (status.getRetweetedStatus() != null || status.getStatus() != null) {
            //情况1,评论或转发
            caseSevenView.setVisibility(View.VISIBLE);
            caseSevenView.bind(timeline, status, text, this.position, titleColor, adapter);
        } else if (status.getOffer() != null) {
            //情况2,有卖点情况
            caseSixView.setVisibility(View.VISIBLE);
            caseSixView.bind(timeline, status, category, text, this.position, titleColor, textHeight, lineCount);
        } else {
            if (!TextUtils.isEmpty(status.getCoverPic())) {
                //情况3,有封面图
                caseFiveView.setVisibility(View.VISIBLE);
                caseFiveView.bind(timeline, status, category, text, this.position, titleColor, textHeight, lineCount);
            } else if (picCount != 0 && picCount < 3) {
                //情况4,一到两个缩略图(默认显示)
                lineCountTestView.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSizeUtil.getTitleTextSize(this.position));
                //计算文字行数
                if (TextUtils.isEmpty(status.getTopicTitle())) {
                    //无标题,按常规字体测量
                    lineCountTestView.setTypeface(null, Typeface.NORMAL);
                    // Untitled text is measured in the normal typeface and a topic title in bold,
                    // since bold glyphs are wider and change the estimate.
                    lineRatio = measureLineRatio(lineCountTestView, text, this.fragment);
                } else {
                    //有标题,按粗体测量
                    lineCountTestView.setTypeface(null, Typeface.BOLD);
                    lineRatio = measureLineRatio(lineCountTestView, text, this.fragment);
                }
                //确定需要显示哪一个View
                if (lineRatio <= 1.0F) {
                    //情况一,单行
                    caseOneView.setVisibility(View.VISIBLE);
                    // A ratio up to 1.0 means the text fits on one line. For example, 400 px of
                    // text in 800 px of space gives 0.5 and case one, while 1200 px gives 1.5 and
                    // case two.
                    caseOneView.bind(timeline, status, category, text, this.position, titleColor, textHeight);
                } else if (lineRatio <= 2.0F) {
                    //情况二,双行
                    caseTwoView.setVisibility(View.VISIBLE);
                    caseTwoView.bind(timeline, status, category, text, this.position, titleColor, textHeight);
                } else {
                    //情况三,三行及以上
                    caseThreeView.setVisibility(View.VISIBLE);
                    // Any ratio above 2.0, including the 3 returned when there is no context,
                    // selects case three.
                    caseThreeView.bind(timeline, status, category, text, this.position, titleColor, textHeight);
                }
            } else {
                //情况5,正常默认显示
                caseFourView.setVisibility(View.VISIBLE);
                caseFourView.bind(timeline, status, category, text, this.position, titleColor, textHeight, lineCount);
            }
        }
    }

    /**
     * Estimates the line count as the width of the text drawn on one line divided by the screen
     * width minus 162 dp; spans and word wrapping are ignored, so the result is approximate.
     * Example: a 1080 px screen at density 3 leaves 1080 - 486 = 594 px, and 891 px of text gives
     * 1.5.
     */
    private float measureLineRatio(TextView view, Spanned titleSpan, PublicTimelineItemFragmentV2 fragment) {
        if (fragment.getContext() == null) return 3;
        //测量文字所占行数
        view.setVisibility(View.VISIBLE);
        float maxWidth = DisplayUtils.getScreenWidth(fragment.getContext()) - DisplayUtils.dp2px(162f);
        float width = view.getPaint().measureText(titleSpan.toString());
        view.setVisibility(View.GONE);
        return width / maxWidth;
    }

    /**
     * Looks up the measuring view and the seven variants of the row being bound; these fields are
     * overwritten on each bind.
     */
    private void bindViews(BaseViewHolder view) {
        lineCountTestView = view.getView(R.id.topic_text_line_count_test);
        caseOneView = view.getView(R.id.time_line_topic_item_case1);
        caseTwoView = view.getView(R.id.time_line_topic_item_case2);
        caseThreeView = view.getView(R.id.time_line_topic_item_case3);
        caseFourView = view.getView(R.id.time_line_topic_item_case4);
        caseFiveView = view.getView(R.id.time_line_topic_item_case5);
        caseSixView = view.getView(R.id.time_line_topic_item_case6);
        caseSevenView = view.getView(R.id.time_line_topic_item_case7);
    }


    /**
     * Assigns the shared dispatcher to each variant's public msgHandler field, so whichever
     * variant ends up visible can send its events.
     */
    public void setMsgHandlers(){
        caseOneView.msgHandler = msgDispatcher;
        caseTwoView.msgHandler = msgDispatcher;
        caseThreeView.msgHandler = msgDispatcher;
        caseFourView.msgHandler = msgDispatcher;
        caseFiveView.msgHandler = msgDispatcher;
        caseSixView.msgHandler = msgDispatcher;
        caseSevenView.msgHandler = msgDispatcher;
    }

    /**
     * View type 0 routes these rows to this provider.
     */
    @Override
    public int viewType() {
        return 0;
    }

    @Override
    public int layout() {
        return R.layout.ugc_timeline_today_hot_item_v2;
    }
}
