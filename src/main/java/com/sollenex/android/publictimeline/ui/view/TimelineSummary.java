/*
 * Builds a one-line summary of a public timeline status from the author nickname, a column or
 * linked stock label, the reply count and the like count. Both public builders call buildSegments,
 * which picks and formats these pieces in a fixed order and can cut the list to a maximum length.
 * The builders then join the non-empty texts with two spaces. Counts above 10000 are shown in
 * units of 万 with one decimal.
 */
package com.sollenex.android.publictimeline.ui.view;

import android.text.TextUtils;

import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.status.ui.model.StockTagInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TimelineSummary {

    /**
     * A maxSeg of -1 turns off truncation, so every segment buildSegments produces ends up in the
     * summary.
     */
    public static String buildSummary(PublicTimeline timeline, PublicTimelineStatus status, int viewType) {
        List<TextSegment> segList = buildSegments(timeline, status, -1, viewType);
        StringBuilder stringBuilder = new StringBuilder();
        boolean hasText = false;
        for (int i = 0; i < segList.size(); i++) {
            String text = segList.get(i).text;
            if (!TextUtils.isEmpty(text)) {
                if (hasText) {
                    // The separator goes only between pieces of text, so the result never starts
                    // or ends with spaces.
                    stringBuilder.append("  ");
                }
                stringBuilder.append(text);
                hasText = true;
            }
        }
        return stringBuilder.toString();
    }

    public static String buildShortSummary(PublicTimeline timeline, PublicTimelineStatus status, int viewType) {
        // View type -1 keeps the first two segments and any other view type keeps one. For
        // example, nickname, column and "5评" with view type -1 give "nickname  column".
        List<TextSegment> segList = buildSegments(timeline, status, viewType == -1 ? 2 : 1, viewType);
        StringBuilder stringBuilder = new StringBuilder();
        boolean hasText = false;
        for (int i = 0; i < segList.size(); i++) {
            String text = segList.get(i).text;
            if (!TextUtils.isEmpty(text)) {
                if (hasText) {
                    stringBuilder.append("  ");
                }
                stringBuilder.append(text);
                hasText = true;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Gives trimmed tag text only for cards of type "short_stock" that have tag text. In every
     * other case it gives "", which buildSegments checks for.
     */
    private static String getStockTagText(PublicTimelineStatus status) {
        if (status.card == null) {
            return "";
        } else {
            if (status.card.type.equals("short_stock")) {
                StockTagInfo tagInfo = TimeLineStockTag.getStockTagInfo(status.card);
                if (tagInfo != null && tagInfo.text != null) {
                    return tagInfo.text.trim();
                }
            }
        }
        return "";
    }

    // For view type 1, column and nickname that repeat the stock tag text are hidden
    private static List<TextSegment> buildSegments(PublicTimeline timeline, PublicTimelineStatus status, int maxSeg, int viewType) {
        List<TextSegment> segList = new ArrayList<>();

        String column = "";

        // Outside view type 1, the linked stock description takes priority over the column name.
        // View type 1 always uses the column name.
        if (viewType != 1 && !TextUtils.isEmpty(status.getLinkStockDesc())) {
            column = status.getLinkStockDesc();
        } else if (!TextUtils.isEmpty(timeline.getColumnName())) {
            column = timeline.getColumnName();
        }
        // The check for an empty tag matters because contains("") is true for every string and
        // would otherwise always hide the column.
        if (viewType == 1 && !getStockTagText(status).equals("") && column.contains(getStockTagText(status))) {
            column = "";
        }

        String nickName = status.getUser().getScreenName();
        if (viewType == 1 && !getStockTagText(status).equals("") && nickName.contains(getStockTagText(status))) {
            nickName = "";
        }

        String comment = "";
        String commentStr = String.valueOf(status.getReplyCount());
        // Example: 12345 replies gives 1.2345, then "1.2万", then "1.2万评". Exactly 10000 takes the
        // plain branch and gives "10000评". Zero or a negative count leaves the text empty, so no
        // segment is added.
        if (status.getReplyCount() > 10000) {
            String s = String.format(Locale.CHINA, "%.1f万", status.getReplyCount() / 10000.0);
            comment = String.format(Locale.CHINA, "%s评", s);
        } else if (status.getReplyCount() > 0) {
            comment = String.format(Locale.CHINA, "%s评", commentStr);
        }
        String like = "";
        String likeStr = String.valueOf(status.getLikeCount());
        // Likes follow the same thresholds as replies, with the suffix 赞.
        if (status.getLikeCount() > 10000) {
            String s = String.format(Locale.CHINA, "%.1f万", status.getLikeCount() / 10000.0);
            like = String.format(Locale.CHINA, "%s赞", s);
        } else if (status.getLikeCount() > 0) {
            like = String.format(Locale.CHINA, "%s赞", likeStr);
        }

        if (!TextUtils.isEmpty(nickName)) {
            segList.add(new TextSegment(nickName, 0));
        }
        if (!TextUtils.isEmpty(column)) {
            segList.add(new TextSegment(column, 1));
        }
        if (!TextUtils.isEmpty(comment)) {
            segList.add(new TextSegment(comment, 2));
        }
        if (!TextUtils.isEmpty(like)) {
            segList.add(new TextSegment(like, 3));
        }

        // The sublist is copied so the caller gets a standalone list. For example, maxSeg 1 with
        // three segments keeps only the first one present.
        if (maxSeg >= 0 && segList.size() > maxSeg) {
            return new ArrayList<>(segList.subList(0, maxSeg));
        }
        return segList;
    }

    /**
     * Pairs one piece of summary text with the kind code given to it in buildSegments.
     */
    static class TextSegment {
        String text;
        int type;

        public TextSegment(String text, int type) {
            this.text = text;
            this.type = type;
        }
    }
}
