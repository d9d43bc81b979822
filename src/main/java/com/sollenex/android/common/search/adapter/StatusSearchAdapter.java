/*
 * Shows status search results; each row combines the post body, a footer, an optional bonus card
 * and an optional line with the retweeted original. Display text is built ahead of time:
 * appendStatuses runs prepareStatus on each status that lacks a PreparedShowObj and then adds the
 * list. prepareStatus stores the formatted date, body, title and source on the status and recurses
 * into any retweet. Because the highlight flag and keyword are read at preparation time, statuses
 * already prepared keep their old highlighting when either changes. Binding passes the status to
 * the content and footer views, and a tap on the original line opens the retweet's detail screen.
 */
package com.sollenex.android.common.search.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.common.widget.StatusSearchContent;
import com.sollenex.android.common.widget.StatusSearchFooter;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.status.ui.view.StatusCardBonus;

import java.util.Date;
import java.util.List;

/**
 * @FILELocation com.sollenex.android.common.search.adapter.StatusSearchAdapter
 */

public class StatusSearchAdapter extends BaseQuickAdapter<Status, StatusSearchAdapter.ViewHolder> {

    /**
     * Used to parse HTML into spans, format dates, read strings and start the detail screen.
     */
    private Context context;

    private String keyword;
    private boolean highlightEnabled = true;
    /**
     * Passed to FontSizeUtil to choose the body font size; nothing here changes it from 1.
     */
    private int textMode = 1;
    private boolean compact = false;

    public StatusSearchAdapter(Context context) {
        super(R.layout.item_search_status);
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder holder, Status data) {
        bindStatus(holder, data);
    }

    /**
     * Takes effect only for statuses prepared after this call.
     */
    public void setKeyword(String kw) {

        this.keyword = kw;
    }

    public void setHighlight(boolean v) {
        this.highlightEnabled = v;
    }


    public void setCompact(boolean c) {
        this.compact = c;
    }

    /**
     * Preparation runs before addData, so statuses added through this path already carry a
     * PreparedShowObj when they are bound.
     */
    public void appendStatuses(List<Status> statuses) {
        prepareAll(statuses);
        super.addData(statuses);
    }

    private void prepareAll(List<Status> statuses) {
        for (Status status : statuses) {
            // Statuses that are already prepared are skipped, so appending one again keeps its
            // first rendering.
            if (status.getPreparedShowObj() == null) {
                prepareStatus(status);
            }
        }
    }

    protected void bindStatus(ViewHolder holder, final Status status) {
        holder.contentView.bind(status);
        holder.footerView.bind(status);

        // The bonus card needs a user with a non-null screen name as well as the bonus flag;
        // otherwise it is hidden, which also clears reused rows.
        boolean showBonus = status.isBonus() && status.getUser() != null && status.getUser().getScreenName()!= null;
        if (showBonus) {
            holder.bonusView.setVisibility(View.VISIBLE);
            holder.bonusView.bind(status);
        } else {
            holder.bonusView.setVisibility(View.GONE);
        }

        // origin
        if (status.getRetweetedStatus() != null) {

            // The original text is rebuilt from the retweet's raw fields on every bind, not from
            // its prepared object.
            Spanned originText = buildOriginText(status.getRetweetedStatus());

            if (!TextUtils.isEmpty(originText)) {
                holder.originView.setVisibility(View.VISIBLE);
                holder.originView.setText(originText);
                holder.originView.setOnClickListener((v) -> openRetweetDetail(status, v));
            } else {
                holder.originView.setVisibility(View.GONE);
            }

        } else {
            holder.originView.setVisibility(View.GONE);
        }
    }

    private void openRetweetDetail(Status status, View v) {
        Intent intent = new Intent(context, StatusDetailActivity.class);
        // The detail screen receives the retweeted status id, not the outer status id, tagged with
        // source "sstl".
        intent.putExtra("status_id", status.getRetweetedStatus().getStatusId());
        intent.putExtra("extra_source", "sstl");
        context.startActivity(intent);
    }

    private Spanned buildOriginText(Status retweetedStatus) {

        Spanned text;
        // A non-empty topic description takes priority over the plain description and is parsed
        // with the platform Html parser instead of SNBHtmlUtil.
        if (TextUtils.isEmpty(retweetedStatus.getTopicDesc())) {
            text = SNBHtmlUtil.htmlToSpanned(retweetedStatus.getDescription(), context, true);
        } else {
            text = Html.fromHtml(retweetedStatus.getTopicDesc());
        }
        return text;

    }

    public void prepareStatus(Status status) {

        Status.PreparedShowObj show = new Status.PreparedShowObj();

        //创建日期
        show.createDateLabel = formatDate(status);

        //內容
        String raw = !TextUtils.isEmpty(status.getTopicDesc()) ? status.getTopicDesc() : status.getDescription();
        // Formatting runs in order: general description formatting, then answer formatting for
        // answers, then the news-only steps.
        raw = StatusUtils.formatDescription(raw, status.getStatusId(), null);
        if (status.isAnswer()) {
            raw = StatusUtils.formatAnswer(raw, status.isRefused(), context);
        }
        if ("新闻".equals(status.getSource())) {
            raw = StatusUtils.formatNewsDescription(status.getStatusId(), raw);
            // 有标题的长文
            boolean hasTitle = !TextUtils.isEmpty(status.getTopicTitle()) || !TextUtils.isEmpty(status.getTitle());
            // The source is appended only to news posts that have a topic title or a title.
            if (hasTitle) {
                raw = StatusUtils.appendSource(raw, status.getSource());
            }
        }
        int fontSize = FontSizeUtil.getFontSize(textMode);
        if (highlightEnabled && !TextUtils.isEmpty(keyword)) {
            // Anchor opening and closing tags are removed before the keyword is wrapped, so links
            // are dropped from the body in highlight mode.
            raw = raw.replaceAll("<a\\/?[^\\>]+>", ""); //去a
            raw = raw.replaceAll("</a>", ""); //去a
            // the keyword is matched literally
            String highlight = raw.replace(keyword, "<font color=#FF7700>" + keyword + "</font>");

            // Both branches apply the font size derived from textMode.
            show.textFromHtml = SNBHtmlUtil.htmlToSpannedWithSize(highlight, context, true, fontSize);
        } else {
            show.textFromHtml = SNBHtmlUtil.htmlToSpannedWithSize(raw, context, true, fontSize);
        }


        //topic title
        if (!TextUtils.isEmpty(status.getTopicTitle())) {
            // A topic title takes priority over the plain title; formatTitle runs only in
            // highlight mode, and in both modes the result is parsed as HTML.
            if (highlightEnabled && !TextUtils.isEmpty(keyword)) {
                String title = SNBHtmlUtil.formatTitle(status.getTopicTitle());
                show.titleFromHtml = Html.fromHtml(title);
            } else {
                show.titleFromHtml = Html.fromHtml(status.getTopicTitle());
            }
        }
        else if (!TextUtils.isEmpty(status.getTitle())) {
            if (highlightEnabled && !TextUtils.isEmpty(keyword)) {
                String title = SNBHtmlUtil.formatTitle(status.getTitle());
                show.titleFromHtml = Html.fromHtml(title);
            } else {
                show.titleFromHtml = Html.fromHtml(status.getTitle());
            }
        }
        // This runs when a title exists, highlighting is on and a keyword is set. toString() drops the
        // spans from Html.fromHtml before highlight is applied.
        if (highlightEnabled && !TextUtils.isEmpty(keyword) && show.titleFromHtml!= null && !TextUtils.isEmpty(show.titleFromHtml)) {
            show.titleFromHtml = DisplayUtils.highlight(show.titleFromHtml.toString(), keyword);
        }

        // The string resource serves as a format pattern, with the formatted source as its only
        // argument.
        show.sourceLabel = String.format(context.getString(R.string.source), StatusUtils.formatSource(status.getSource()));

        // The retweeted status is prepared as well, which recurses down any chain of retweets.
        if (status.getRetweetedStatus() != null) {
            prepareStatus(status.getRetweetedStatus());
        }
        // The prepared object is attached only after the retweet has been prepared.
        status.setPreparedShowObj(show);
    }

    private String formatDate(Status status) {
        Date date = status.getCreatedAt();
        // A missing creation date gives an empty label instead of passing null to DateUtils.
        if (date == null) {
            return "";
        }
        return DateUtils.format(date, context);
    }

    /**
     * Holds the content, bonus, original-text and footer views, looked up once per row.
     */
    public static class ViewHolder extends BaseViewHolder {

        StatusSearchContent contentView; //正文
        StatusCardBonus bonusView; // 福利
        TextView originView;  // 转发原文
        StatusSearchFooter footerView;

        public ViewHolder(View itemView) {
            super(itemView);
            contentView = (StatusSearchContent) itemView.findViewById(R.id.search_content);
            bonusView = (StatusCardBonus) itemView.findViewById(R.id.bonus);
            originView = (TextView) itemView.findViewById(R.id.origin_content);
            footerView = (StatusSearchFooter) itemView.findViewById(R.id.footer);

        }
    }
}
