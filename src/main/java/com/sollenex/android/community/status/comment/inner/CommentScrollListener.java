/*
 * Drives two scroll-linked effects for the comment list of a StatusCommentFragment. On every
 * scroll, and again when scrolling comes to rest, it recomputes a header alpha from where the
 * all-comments header sits relative to the first visible row, and reports any change to the
 * hosting activity as a CommentFragmentListener.EventListener. Separately, a caller stores a
 * target position and later calls highlightTargetIfVisible, which blinks that row's background
 * after a delay once the row is on screen, then clears the target so it fires once. All work is
 * skipped while the fragment is null or not added.
 */
package com.sollenex.android.community.status.comment.inner;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sollenex.android.R;
import com.sollenex.android.community.contract.CommentFragmentListener;
import com.sollenex.android.community.status.comment.CommentListAdapter;
import com.sollenex.android.community.status.comment.StatusCommentFragment;
import com.sollenex.android.community.status.comment.callback.CommentCallbacks;

public class CommentScrollListener extends RecyclerView.OnScrollListener {

    /**
     * -1 means no highlight is pending; highlightTargetIfVisible resets it to -1 after scheduling
     * one.
     */
    private int targetPosition = -1;
    /**
     * Last alpha sent to the activity, from 0 to 1 as computed by updateHeaderAlpha; a new value
     * is reported only when it differs from this one.
     */
    private float headerAlpha;
    private StatusCommentFragment fragment;

    /**
     * True only while the user drags the list; every other state change clears it.
     */
    private boolean scrolling;

    public CommentScrollListener(StatusCommentFragment fragment) {
        this.fragment = fragment;
    }

    public void setTargetPosition(int targetPosition) {
        this.targetPosition = targetPosition;
    }

    public float getHeaderAlpha() {
        return headerAlpha;
    }

    public void setHeaderAlpha(float headerAlpha) {
        this.headerAlpha = headerAlpha;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        updateHeaderAlpha(recyclerView);
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        scrolling = false;

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (fragment != null && fragment.isAdded()) {
                updateHeaderAlpha(recyclerView);
            }
        } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            scrolling = true;
        }
    }

    public void highlightTargetIfVisible(RecyclerView recyclerView) {
        if (targetPosition < 0 || recyclerView.getLayoutManager() == null) {
            return;
        }

        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        // The cast requires the list to use a LinearLayoutManager, such as
        // SmoothScrollLayoutManager, or it throws ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();

        int position = targetPosition;
        // A target outside the visible range stays stored, so a later call after scrolling can
        // still highlight it.
        if (position >= first && position <= last) {
            highlightAfterDelay(recyclerView, position);
            targetPosition = -1;
        }
    }

    private void highlightAfterDelay(RecyclerView recyclerView, int position) {
        // The blink runs 500 ms later, so blinkBackground re-checks the fragment and looks the row
        // up again, since either may have changed by then.
        recyclerView.postDelayed(() -> blinkBackground(recyclerView, position), 500);
    }

    private void blinkBackground(RecyclerView recyclerView, int position) {
        if (fragment == null || !fragment.isAdded() || recyclerView.getLayoutManager() == null) {
            return;
        }
        View itemView = recyclerView.getLayoutManager().findViewByPosition(position);
        // findViewByPosition gives null when the row is no longer laid out, for example after it
        // scrolled away during the delay.
        if (itemView == null) {
            return;
        }
        final View commentBackground = itemView.findViewById(R.id.comment_background);
        if (commentBackground != null) {
            commentBackground.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(fragment.getActivity(),
                    R.anim.comment_background_blink);
            // The background is visible only for the length of the blink and is hidden again when
            // the animation ends.
            animation.setAnimationListener(new CommentCallbacks.AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    commentBackground.setVisibility(View.GONE);
                }
            });
            commentBackground.startAnimation(animation);
        }
    }

    private void updateHeaderAlpha(RecyclerView recyclerView) {
        // fragment不可用时不处理
        if (fragment == null || !fragment.isAdded()) {
            return;
        }

        // 列表中只有一个子 view 时不处理
        if (recyclerView.getChildCount() == 1) {
            return;
        }
        if (recyclerView.getAdapter() == null || recyclerView.getLayoutManager() == null) {
            return;
        }

        // The adapter must be a CommentListAdapter; a negative header index means the list has no
        // all-comments header.
        CommentListAdapter adapter = (CommentListAdapter) recyclerView.getAdapter();
        // 没有全部评论头部时不处理
        int headerIndex = adapter.getFirstAllCommentPosition();
        if (headerIndex < 0) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        float tmp = 0;
        // A first visible row after the header gives full alpha 1, and one before it gives 0. Only
        // when the header itself is first does the alpha depend on how far it has scrolled out.
        if (firstVisible > headerIndex) {
            tmp = 1.0f;
        } else if (firstVisible < headerIndex) {
            tmp = 0;
        } else {
            View child = recyclerView.getChildAt(0);
            if (child != null
                    && child.getId() == R.id.cmy_status_detail_all_comment_header
                    && child.getMeasuredHeight() > 0) {
                int height = child.getMeasuredHeight();
                int scrolledDistance = Math.abs(child.getTop());
                // Alpha stays 0 until more than half the header has left the top, then rises
                // linearly to 1 as the rest leaves.
                if (scrolledDistance > height / 2) {
                    // With height 200 and 150 scrolled out: (150 - 100) / 100 = 0.5.
                    tmp = (scrolledDistance - height / 2f) / (height / 2f);
                }
            } else if (child != null) {
                // When the top child is not the measured header view, its adapter position decides
                // instead: after the header gives 1, otherwise 0.
                int childPostion = layoutManager.getPosition(child);
                if (childPostion > headerIndex) {
                    tmp = 1.0f;
                } else if (childPostion < headerIndex) {
                    tmp = 0;
                } else {
                    tmp = 0;
                }
            } else {
                tmp = 0;
            }
        }

        // Only changes are reported, so repeated scroll callbacks at the same state do not call
        // the activity again.
        if (tmp != headerAlpha) {
            headerAlpha = tmp;
            if (fragment.getActivity() != null) {
                ((CommentFragmentListener.EventListener)fragment.getActivity()).onHeaderAlphaChanged(headerAlpha);
            }
        }
    }
}
