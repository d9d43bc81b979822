/*
 * Shows a horizontally paged row of related status cards, one page per element of a RecommendCard,
 * each with a title, an author and a comment count. Either constructor reads the page count from
 * the card's element list once, so later changes to that list do not reach getCount.
 * instantiateItem inflates each page, tags it with its position and adds it to the pager. Pages
 * are never removed, because destroyItem does nothing. Tapping a page sends a tracking event and
 * then starts StatusDetailActivity for the tapped status.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.model.RecommendCard;
import com.sollenex.android.community.model.Status;

import java.util.Locale;

public class RelatedArticleAdapter extends PagerAdapter {

    private Context mContext;

    private RecommendCard<Status> mRecommendStatus;
    private Status mStatus;

    private int mPageCount;

    public RelatedArticleAdapter(Context context, RecommendCard<Status> recommendStatus) {
        mContext = context;
        mRecommendStatus = recommendStatus;
        mPageCount = mRecommendStatus.getElements().size();
    }

    /**
     * Takes the card from the given status and keeps that status. Its id and its card's rid go
     * into click events as the referring status.
     */
    public RelatedArticleAdapter(Context context, Status status) {
        mContext = context;
        mStatus = status;
        mRecommendStatus = mStatus.getRecommendStatusCard();
        mPageCount = mRecommendStatus.getElements().size();
    }

    @Override
    public int getCount() {
        return mPageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page key is the View itself, because instantiateItem returns the added view.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

    @Override
    public Object instantiateItem(ViewGroup parent, final int position) {
        // destroyItem never removes pages, so a view already added for this position is returned
        // as is and is not bound again.
        View itemView = null;
        // Scans the existing children for a tag equal to this position. setTag(position) autoboxes
        // to an Integer, so Integer.equals matches it.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (Integer.valueOf(position).equals(child.getTag())) {
                itemView = child;
            }
        }
        if (itemView == null) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.cmy_status_related_article_item, parent, false);
            itemView.setTag(position);
            // Edge padding rule: the first page loses its left padding, the last page loses its
            // right padding, and a single page loses both. With 3 pages, page 0 keeps only its
            // right padding, page 1 keeps both, and page 2 keeps only its left.
            if (position == 0) {
                if (mPageCount == 1) {
                        itemView.setPadding(0, itemView.getPaddingTop(), 0, itemView.getPaddingBottom());
                } else {
                    itemView.setPadding(0, itemView.getPaddingTop(), itemView.getPaddingRight(), itemView.getPaddingBottom());
                }
            } else if (position == mPageCount - 1) {
                itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), 0, itemView.getPaddingBottom());
            }

            final Status status = mRecommendStatus.getElements().get(position);
            ensureItemView(itemView, status, position);

            parent.addView(itemView);
        }
        return itemView;
    }

    private void ensureItemView(View itemView, final Status status, final int position) {
        TextView titleView = (TextView) itemView.findViewById(R.id.tv_title);
        TextView authorView = (TextView) itemView.findViewById(R.id.tv_author);
        TextView commentCountView = (TextView) itemView.findViewById(R.id.tv_comment_count);

        // When the title is null or empty, the description is shown in its place.
        if (!TextUtils.isEmpty(status.getTitle())) {
            titleView.setText(status.getTitle());
        } else {
            titleView.setText(status.getDescription());
        }

        if (status.getUser() != null) {
            authorView.setText(status.getUser().getScreenName());
        }

        // With a zero count the view is hidden. A count of 5 shows "5" followed by a fixed suffix.
        if (status.getCommentsCount() > 0) {
            commentCountView.setText(String.format(Locale.CHINA, "%d评", status.getCommentsCount()));
        } else {
            commentCountView.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a status with no target does nothing.
                if (!TextUtils.isEmpty(status.getTarget())) {
                    // Any exception while building or sending the event is logged and swallowed,
                    // so the detail screen still opens.
                    try {
                        TrackEvent event = new TrackEvent(17000, 32);
                        event.addProperty("rid", String.valueOf(mStatus.getRecommendStatusCard().getRid()));
                        event.addProperty("status_id", String.valueOf(status.getStatusId()));
                        event.addProperty("recommend_strategy_id", String.valueOf(status.getStrategyId()));
                        event.addProperty("position", String.valueOf(position));
                        event.addProperty("rel_status_id", String.valueOf(mStatus.getStatusId()));
                        EventTracker.track(event);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    // The detail screen gets the tapped status id and a fixed source value.
                    Intent intent = new Intent(mContext, StatusDetailActivity.class);
                    intent.putExtra("status_id", status.getStatusId());
                    intent.putExtra("extra_source", "st_rec");

                    mContext.startActivity(intent);
                }
            }
        });
    }
}
