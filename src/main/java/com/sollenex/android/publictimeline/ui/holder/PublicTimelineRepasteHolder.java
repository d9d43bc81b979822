/*
 * Renders a timeline post that quotes another post, as an item provider. bind parses the row's
 * JSON twice: as a PublicTimelineStatus for the post, and as a raw JsonObject to find the quoted
 * post under "retweeted_status" for category 15 or under "status" otherwise. It then fills the
 * post text, the quoted summary, the tags and the counts, coloring each text by read state.
 * Tapping the quoted text opens its detail screen and marks it read; tapping feedback sends a
 * message through the shared WeakHandler carrying the row and its on-screen height.
 */
package com.sollenex.android.publictimeline.ui.holder;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StringUtils;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.publictimeline.core.PublicTimelineItemFragmentV2;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;

import java.util.Locale;

/**
 * 列表中带转发内容的帖子Holder
 */ public class PublicTimelineRepasteHolder extends BaseItemProvider {

    private PublicTimelineItemFragmentV2 fragment;
    private PublicTimelineAdapterV2 adapter;
    //容器View
    private LinearLayout container;
    //帖子内容
    private TextView topicText;
    //转发内容
    private TextView repasteText;

    //话题Tag
    private TextView topicTagView;

    //话题昵称
    private TextView tagNameText;

    //话题关联股票Tag
    private TextView tagStockText;

    //话题精华Tag
    private TextView niceCommentTagText;

    //话题评论数
    private TextView commentCountText;

    //赞数量
    private TextView likeText;

    //反馈View
    private FrameLayout feedbackView;

    //Feedback点击位置参数
    private int[] location = new int[2];
    /**
     * Position from the constructor; every font size here uses it rather than the position
     * argument of bind.
     */
    private int position;

    //分类为15时原帖的id
    private long statusId = 0;

    //用于发送反馈点击消息
    private WeakHandler handler;

    //Feedback点击事件监听器
    private View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        // Message 102 carries the tapped row's PublicTimeline from the view tag in obj, the view's
        // top y in the window in arg1, and zero in arg2; the handler decides the response.
        @Override
        public void onClick(View v) {
            // location is one shared array, overwritten on each tap before its y value is copied
            // into the message.
            v.getLocationInWindow(location);
            Message message = new Message();
            message.what = 102;
            // The tag is set in bind, so the message carries the row most recently bound to that
            // view.
            message.obj = v.getTag(R.id.feedback);
            int yDistance = 0;
            message.arg1 = location[1];
            message.arg2 = yDistance;
            handler.sendMessage(message);
        }
    };

    //帖子对象
    private PublicTimeline timeline;

    /**
     * Casts each item to PublicTimeline and delegates to bind.
     */
    @Override
    public void convert(BaseViewHolder helper, Object data, int position) {
        bind(helper, (PublicTimeline) data, position);
    }

    public PublicTimelineRepasteHolder(@NonNull PublicTimelineItemFragmentV2 fragment, PublicTimelineAdapterV2 adapter, int position, WeakHandler handler) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.position = position;
        this.handler = handler;
    }

    private void findViews(BaseViewHolder holder) {
        container = holder.getView(R.id.ll_container);
        topicText = holder.getView(R.id.topic_text);
        repasteText = holder.getView(R.id.repaste_text);
        topicTagView = holder.getView(R.id.tv_tag_topic);
        tagNameText = holder.getView(R.id.tv_tag_name);
        tagStockText = holder.getView(R.id.tv_tag_stock);
        niceCommentTagText = holder.getView(R.id.tv_tag_nice_comment);
        commentCountText = holder.getView(R.id.tv_comment_count);
        likeText = holder.getView(R.id.tv_like);
        feedbackView = holder.getView(R.id.feedback);
    }

    /**
     * 绑定数据
     */
    public void bind(final BaseViewHolder helper, PublicTimeline timeline, int position) {
        findViews(helper);
        // Stored before parsing, because parseRetweetedStatus reads this
        // field.
        this.timeline = timeline;
        //解析标题文本框
        final PublicTimelineStatus status = GsonProvider.getGson().fromJson(timeline.getData(), PublicTimelineStatus.class);
        // Gson returns null for null or empty data; the row then stops here, before any view is
        // updated.
        if (status == null) {
            return;
        }
        // The same data is also read as a raw object, so the quoted post and the description can
        // be taken by key.
        JsonObject jsonObject = GsonProvider.getGson().fromJson(timeline.getData(), JsonObject.class);
        //评论发布人的名字
        String name = null;
        if (status.getUser() != null) {
            name = status.getUser().getScreenName();
        }
        //话题标题与股票代码
        String stockName = status.getTopicTitle();
        String stockSymbol = status.getTopicSymbol();
        //评论总数量
        int commentCount = status.getReplyCount();
        //精华Tag设置
        if (timeline.getCategory() == 15) {
            statusId = status.getStatusId();
            niceCommentTagText.setVisibility(View.GONE);
        } else {
            niceCommentTagText.setVisibility(View.VISIBLE);
        }
        //解析转发数据
        final PublicTimelineStatus retweetedStatus = parseRetweetedStatus(jsonObject);
        //是否含有转发数据
        if (retweetedStatus != null) {
            // Shadows the field: the quoted post's id drives its read color and its click.
            final long statusId = retweetedStatus.getStatusId();
            //设置显示文本框
            repasteText.setVisibility(View.VISIBLE);
            repasteText.setText(SNBHtmlUtil.fromHtml(buildSummary(retweetedStatus),
                    fragment.getContext(), true, FontSizeUtil.getTitleHtmlSize(this.position)));
            repasteText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeUtil.getRepasteSize(this.position));
            //已读未读
            setStatusTextColor(statusId, repasteText);
            // The listener captures this row's quoted id and timeline, and a later bind of the
            // same view replaces it.
            repasteText.setOnClickListener(view -> onRepasteClick(statusId, timeline, view));
        } else {
            repasteText.setVisibility(View.GONE);
        }
        //解析正文的文本框
        String summary = StringUtils.isEmpty(stockName) ? getDescription(jsonObject) : stockName;
        // The topic title takes priority; with none, the post's raw description is shown.
        topicText.setText(SNBHtmlUtil.fromHtml(summary, fragment.getContext(), true, FontSizeUtil.getTitleHtmlSize(this.position)));
        topicText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeUtil.getTitleSize(this.position));

        //设置topicText的显示逻辑
        //acountId来实现评论的已读未读
        long acountId;
        //分类为15且有转发数据时 取转发status的id
        if (timeline.getCategory() == 15
                && retweetedStatus != null) {
            // For category 15 the post text shares the quoted post's read state, so marking the
            // quoted post read greys both texts.
            acountId = retweetedStatus.getStatusId();
        } else {
            acountId = status.getStatusId();
        }
        setStatusTextColor(acountId, topicText);
        //话题标签设置
        setTextOrHide(topicTagView, stockName);
        //发布人昵称设置
        setTextOrHide(tagNameText, name);
        //股票代码设置
        setTextOrHide(tagStockText, stockSymbol);
        //评论数量设置
        setCommentCount(commentCountText, commentCount);
        //赞数量设置
        setLikeCount(likeText, status.getLikeCount());
        // The row is stored on the view under the feedback id, so the shared listener can tell
        // which row was tapped.
        feedbackView.setTag(R.id.feedback, timeline);
        feedbackView.setOnClickListener(feedbackClickListener);

    }

    /**
     * 转发内容点击的事件处理
     *
     * @param statusId 帖子id
     * @param timeline 详情数据
     * @param view     点击事件视图
     */
    private void onRepasteClick(long statusId, PublicTimeline timeline, View view) {
        //进入详情页面
        Intent intent = new Intent(mContext, StatusDetailActivity.class);
        // mContext must be an Activity, since it is cast to start the detail screen for a result
        // with request code 1.
        intent.putExtra("status_id", statusId);
        intent.putExtra("extra_source", "ptl");
        intent.putExtra("extra_recommend", true);
        ((Activity) mContext).startActivityForResult(intent, 1);

        //把点击项设置为已读状态
        adapter.markReaded(statusId, false);
        // For category 15 the outer post is marked read too, with its id parsed again from the
        // row's data.
        if (timeline.getCategory() == 15) {
            adapter.markReaded(GsonProvider.getGson().fromJson(timeline.getData(), PublicTimelineStatus.class).getStatusId(), false);
        }
    }

    /**
     * 设置赞数量
     */
    private void setLikeCount(TextView likeText, int likeCount) {
        // Zero likes hides the view; for example, 12 likes shows "12赞".
        if (likeCount == 0) {
            likeText.setVisibility(View.GONE);
        } else {
            likeText.setVisibility(View.VISIBLE);
            likeText.setText(String.format(Locale.CHINA, "%s赞", likeCount));
        }
    }

    private void setStatusTextColor(long statusId, final TextView textView) {
        // Read texts get the theme's level4 color and unread ones level1, resolved from the
        // current theme on each bind.
        textView.setTextColor(adapter.isReaded(statusId, false) ?
                ResourceUtils.resolveThemeColor(R.attr.attr_text_level4_color, mContext.getTheme()) :
                ResourceUtils.resolveThemeColor(R.attr.attr_text_level1_color, mContext.getTheme()));

    }

    /**
     * 解析转发数据
     */
    private PublicTimelineStatus parseRetweetedStatus(JsonObject jsonObject) {
        // Reads the timeline field, so that field must be set before this is called; a missing key
        // yields null, which hides the quoted text.
        if (timeline.getCategory() == 15) {
            return GsonProvider.getGson().fromJson(jsonObject.get("retweeted_status"), PublicTimelineStatus.class);
        } else {
            return GsonProvider.getGson().fromJson(jsonObject.get("status"), PublicTimelineStatus.class);
        }
    }

    /**
     * 设置评论数量
     */
    private void setCommentCount(TextView commentView, int commentCount) {
        // Zero comments hides the count; for example, 5 comments shows "5评".
        if (commentCount == 0) {
            commentView.setVisibility(View.GONE);
        } else {
            commentView.setVisibility(View.VISIBLE);
            commentView.setText(String.format(Locale.CHINA, "%d评", commentCount));
        }
    }

    /**
     * 文本为空时隐藏TextView，否则显示文本
     */
    private void setTextOrHide(TextView textView, String text) {
        // Null or empty text hides the view; otherwise the view is shown with the new text, so no
        // stale label from a recycled row stays visible.
        if (StringUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    private String getDescription(JsonObject jsonObject) {
        // Reads the description key as a string from the raw post data.
        return jsonObject.get("description").getAsString();
    }

    /**
     * 构建摘要内容: 用户昵称/股票代码 + : 描述
     *
     * @param status 帖子实体
     */
    private String buildSummary(PublicTimelineStatus status) {
        StringBuilder builder = new StringBuilder();
        // 有用户昵称时显示用户昵称,否则显示股票代码
        String name = null;
        if (status.getUser() != null) {
            name = status.getUser().getScreenName();
        }
        // Falls back to the topic symbol when the user or the screen name is missing.
        if (StringUtils.isEmpty(name))
            name = status.getTopicSymbol();

        // A non-empty title is shown in place of the description.
        String description = !StringUtils.isEmpty(status.getTitle()) ? status.getTitle() :
                status.getDescription();
        // A name "abc" and description "xyz" give "abc:  xyz", with two spaces. A null name is
        // appended as empty text.
        String summary = builder.append(name == null ? "" : name).append(":  ").append(description).toString();
        return summary;
    }

    @Override
    public int viewType() {
        // View type 9 routes quoted-post rows to this provider.
        return 9;
    }

    @Override
    public int layout() {
        return R.layout.timeline_repaste_container;
    }
}
