/*
 * Shows pages in a horizontal RecyclerView. With two or more pages, its adapter repeats the list
 * LOOP_COPIES times and starts in the middle copy, so swiping and turning look endless; adapter
 * positions map back to pages by modulo. A PagerSnapHelper settles on whole pages, and when
 * scrolling goes idle the page shown is reported once. Page dots are built when indicator images
 * are set and there are at least two pages. With the dots comes an IndicatorPageListener that
 * takes the user's listener's place for scroll events. Turning reposts turnTask on this view until
 * stopTurning.
 */
package com.sollenex.android.common.widget.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollenex.android.common.widget.banner.holder.BannerViewHolder;
import com.sollenex.android.common.widget.banner.holder.HolderCreator;
import com.sollenex.android.common.widget.banner.listener.IndicatorPageListener;
import com.sollenex.android.common.widget.banner.listener.OnItemClickListener;
import com.sollenex.android.common.widget.banner.listener.PageChangeListener;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.common.widget.banner.view.CBLoopViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A looping banner: pages from a HolderCreator on a CBLoopViewPager that snaps one page at a time,
 * turns by itself every few seconds while turning is on, and shows a row of page dots.
 */
public class ConvenientBanner<T> extends FrameLayout {

    /** Copies of the page list in the looping adapter; the list starts in the middle copy. */
    private static final int LOOP_COPIES = 300;

    private final CBLoopViewPager viewPager;
    private final LinearLayoutManager layoutManager;
    private final LinearLayout indicatorContainer;
    private final ArrayList<ImageView> indicators = new ArrayList<>();
    private final List<T> pages = new ArrayList<>();
    private PageAdapter pageAdapter;
    private int[] indicatorResIds;
    private PageChangeListener pageChangeListener;
    private IndicatorPageListener indicatorPageListener;
    private OnItemClickListener onItemClickListener;
    private long turningInterval = 5000;
    private boolean turning;
    /**
     * -1 means no page has been reported yet, so the next selection reaches the listener even when
     * it is page 0.
     */
    private int lastSelected = -1;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            // With 3 pages at position 450, this turns to 451, which is page 1. Once turning is
            // off or fewer than two pages remain, the task stops reposting itself.
            if (turning && pages.size() > 1) {
                viewPager.smoothScrollToPosition(getAdapterPosition() + 1);
                postDelayed(this, turningInterval);
            }
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new CBLoopViewPager(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        viewPager.setLayoutManager(layoutManager);
        // Flings and drags end on a whole page, so the first completely visible position is the
        // page in view.
        new PagerSnapHelper().attachToRecyclerView(viewPager);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorContainer = new LinearLayout(context);
        indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams indicatorParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = DisplayUtils.dipToPx(context, 6);
        addView(indicatorContainer, indicatorParams);
        viewPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // When the dots exist, scroll events go to the indicator listener rather than
                // directly to the user's listener.
                PageChangeListener listener = currentListener();
                if (listener != null) {
                    listener.onScrollStateChanged(recyclerView, newState);
                }
                // Selection is reported only on idle, so one swipe gives one report after it
                // settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    dispatchSelected();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                PageChangeListener listener = currentListener();
                if (listener != null) {
                    listener.onScrolled(recyclerView, dx, dy);
                }
            }
        });
    }

    /** Sets the pages and how each is made; the banner shows the first page. */
    public ConvenientBanner<T> setPages(HolderCreator holderCreator, List<T> data) {
        pages.clear();
        if (data != null) {
            pages.addAll(data);
        }
        // Each call makes a new adapter; updatePages reuses this one.
        pageAdapter = new PageAdapter(holderCreator);
        viewPager.setAdapter(pageAdapter);
        // Clearing lastSelected lets page 0 of the new list be reported even if page 0 was the
        // last page reported.
        lastSelected = -1;
        // With 4 pages the adapter has 1200 positions, and 600 is page 0, leaving 600 pages to go
        // back and 599 to go forward.
        viewPager.scrollToPosition(startPosition(0));
        rebuildIndicators();
        return this;
    }

    /** Swaps the pages shown by the adapter that setPages made. */
    public void updatePages(List<T> data) {
        pages.clear();
        if (data != null) {
            pages.addAll(data);
        }
        // Before setPages there is no adapter, so the data is stored but not shown.
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
        }
        lastSelected = -1;
        viewPager.scrollToPosition(startPosition(0));
        rebuildIndicators();
    }

    public RecyclerView.Adapter getPageAdapter() {
        return pageAdapter;
    }

    /** Dots for the pages: index 0 the image of an unselected page, index 1 of the selected one. */
    public ConvenientBanner<T> setPageIndicator(int[] resIds) {
        indicatorResIds = resIds;
        rebuildIndicators();
        return this;
    }

    public ConvenientBanner<T> setOnPageChangeListener(PageChangeListener listener) {
        // The indicator listener also gets it, because currentListener prefers the indicator
        // listener while dots exist.
        pageChangeListener = listener;
        if (indicatorPageListener != null) {
            indicatorPageListener.setPageChangeListener(listener);
        }
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }

    public ConvenientBanner<T> startTurning(long interval) {
        turningInterval = interval;
        return startTurning();
    }

    public ConvenientBanner<T> startTurning() {
        // Removing the pending task first keeps only one queued, so repeated calls don't speed up
        // turning.
        removeCallbacks(turnTask);
        turning = true;
        postDelayed(turnTask, turningInterval);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnTask);
    }

    public boolean isTurning() {
        return turning;
    }

    /** The index of the page shown, in the page list. */
    public int getCurrentItem() {
        // Position modulo page count: with 3 pages, adapter position 451 is page 1.
        return pages.isEmpty() ? 0 : getAdapterPosition() % pages.size();
    }

    public void setCurrentItem(int page, boolean smoothScroll) {
        if (pages.isEmpty()) {
            return;
        }
        // Goes to the middle copy, not the nearest one. With 3 pages, page 1 is position 451 even
        // when position 460 is in view.
        int target = startPosition(page % pages.size());
        if (smoothScroll) {
            viewPager.smoothScrollToPosition(target);
        } else {
            viewPager.scrollToPosition(target);
        }
        // Reported at once. When the scroll then goes idle it shows the same page, and the
        // lastSelected check drops the repeat.
        dispatchSelected(page % pages.size());
    }

    private PageChangeListener currentListener() {
        return indicatorPageListener != null ? indicatorPageListener : pageChangeListener;
    }

    private int getAdapterPosition() {
        // Prefers a fully visible item, falls back to a partly visible one during a scroll, and
        // falls back to the start position when nothing is laid out.
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION) {
            position = layoutManager.findFirstVisibleItemPosition();
        }
        return position == RecyclerView.NO_POSITION ? startPosition(0) : position;
    }

    private int startPosition(int page) {
        // With fewer than two pages there are no copies, so the position equals the page.
        return pages.size() > 1 ? pages.size() * (LOOP_COPIES / 2) + page : page;
    }

    private void dispatchSelected() {
        if (!pages.isEmpty()) {
            dispatchSelected(getCurrentItem());
        }
    }

    private void dispatchSelected(int page) {
        if (page == lastSelected) {
            return;
        }
        lastSelected = page;
        PageChangeListener listener = currentListener();
        // The size check keeps a stale page number from a shorter list from reaching the listener.
        if (listener != null && page < pages.size()) {
            listener.onPageSelected(page);
        }
    }

    private void rebuildIndicators() {
        indicatorContainer.removeAllViews();
        indicators.clear();
        indicatorPageListener = null;
        // Without images, or with fewer than two pages, there is no indicator listener, so events
        // go straight to the user's listener.
        if (indicatorResIds == null || pages.size() <= 1) {
            return;
        }
        int selected = getCurrentItem();
        int margin = DisplayUtils.dipToPx(getContext(), 3);
        for (int i = 0; i < pages.size(); i++) {
            ImageView dot = new ImageView(getContext());
            // Image 1 marks the dot of the page now shown; image 0 marks every other dot.
            dot.setImageResource(indicatorResIds[i == selected ? 1 : 0]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            indicatorContainer.addView(dot, params);
            indicators.add(dot);
        }
        indicatorPageListener = new IndicatorPageListener(indicators, indicatorResIds);
        indicatorPageListener.setPageChangeListener(pageChangeListener);
    }

    private class PageAdapter extends RecyclerView.Adapter<BannerViewHolder> {
        private final HolderCreator creator;

        PageAdapter(HolderCreator creator) {
            this.creator = creator;
        }

        @NonNull
        @Override
        public BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(creator.getLayoutId(), parent, false);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return creator.createHolder(view);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
            // With 3 pages, position 452 binds page 2. When the list is empty the item count is 0,
            // so this modulo never runs.
            final int page = position % pages.size();
            holder.bindData(pages.get(page));
            holder.itemView.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(page);
                }
            });
        }

        @Override
        public int getItemCount() {
            return pages.size() > 1 ? pages.size() * LOOP_COPIES : pages.size();
        }
    }
}
