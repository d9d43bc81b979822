// Replacement for SmartRefreshLayout 1.x (not served by any registry): pull down to refresh, pull up to load more.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Hosts one content view with a header above it and a footer below. Pulling the content down past
 * the header's height (times the trigger rate) and letting go refreshes; pulling up past the
 * footer's height loads more, as does scrolling to the end when auto load is on. The header and
 * footer hear of each move and state; the listeners are called when a refresh or load starts, and
 * finishRefresh/finishLoadMore spring the layout back.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final float DRAG_RATE = 0.5f;

    private RefreshHeader header;
    private RefreshFooter footer;
    private RefreshState state = RefreshState.None;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean loadMoreSetByHand = false;
    private boolean enableAutoLoadMore = true;
    private boolean noMoreData = false;
    private boolean loadMoreWhenContentNotFull = true;
    private float headerMaxDragRate = 2.5f;
    private float headerTriggerRate = 1f;
    private int reboundDuration = 300;

    private int spinner;
    private float downY;
    private boolean dragging;
    private final int touchSlop;
    private ValueAnimator animator;

    private final RefreshKernel kernel = new RefreshKernel() {
        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }
    };

    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            View content = content();
            if (enableAutoLoadMore && canLoadMore() && !noMoreData && state == RefreshState.None && content != null
                    && !content.canScrollVertically(1) && content.canScrollVertically(-1)) {
                autoLoadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SmartRefreshLayout);
            enableRefresh = a.getBoolean(R.styleable.SmartRefreshLayout_srlEnableRefresh, enableRefresh);
            if (a.hasValue(R.styleable.SmartRefreshLayout_srlEnableLoadMore)) {
                enableLoadMore = a.getBoolean(R.styleable.SmartRefreshLayout_srlEnableLoadMore, false);
                loadMoreSetByHand = true;
            }
            enableAutoLoadMore = a.getBoolean(R.styleable.SmartRefreshLayout_srlEnableAutoLoadMore, enableAutoLoadMore);
            headerMaxDragRate = a.getFloat(R.styleable.SmartRefreshLayout_srlHeaderMaxDragRate, headerMaxDragRate);
            headerTriggerRate = a.getFloat(R.styleable.SmartRefreshLayout_srlHeaderTriggerRate, headerTriggerRate);
            reboundDuration = a.getInt(R.styleable.SmartRefreshLayout_srlReboundDuration, reboundDuration);
            a.recycle();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && header == null) {
                header = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter && footer == null) {
                footer = (RefreshFooter) child;
            }
        }
    }

    /** The first child that is neither the header nor the footer. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) return child;
        }
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int contentHeight = 0;
        View content = content();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            if (child == content) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                contentHeight = child.getMeasuredHeight();
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = contentHeight + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (header != null && child == header.getView()) {
                child.layout(left, top - h, left + w, top);
            } else if (footer != null && child == footer.getView()) {
                child.layout(left, bottom, left + w, bottom + h);
            } else {
                child.layout(left, top, left + w, top + h);
            }
        }
        if (changed) {
            if (header != null) header.onInitialized(kernel, headerHeight(), maxDrag(headerHeight()));
            if (footer != null) footer.onInitialized(kernel, footerHeight(), maxDrag(footerHeight()));
        }
    }

    // ---- touch -------------------------------------------------------------------------------

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && canDrag(dy)) {
                    dragging = true;
                    downY = ev.getY() - (dy > 0 ? touchSlop : -touchSlop);
                }
                return dragging;
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop && canDrag(dy)) dragging = true;
                if (dragging) drag(dy * DRAG_RATE);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) release();
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private boolean canDrag(float dy) {
        View content = content();
        if (state != RefreshState.None || content == null) return false;
        if (dy > 0) return enableRefresh && header != null && !content.canScrollVertically(-1);
        return canLoadMore() && footer != null && !content.canScrollVertically(1)
                && (loadMoreWhenContentNotFull || content.canScrollVertically(-1));
    }

    private boolean canLoadMore() {
        return enableLoadMore || (!loadMoreSetByHand && loadMoreListener != null);
    }

    private void drag(float offset) {
        if (offset > 0) {
            int h = headerHeight();
            // Here the pull grows in a straight line with half the finger's travel and stops hard
            // at maxDrag: for a 100 px header and a rate of 2.5, that is at 250 px. The
            // SmartRefreshLayout library instead damps the pull more and more once it passes the
            // header's height, so there is no hard stop.
            int target = (int) Math.min(offset, maxDrag(h));
            moveSpinner(target, true);
            setState(target >= h * headerTriggerRate ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
        } else {
            int h = footerHeight();
            // The footer's pull limit reuses the header's max drag rate, so setHeaderMaxDragRate
            // also limits pulling up. The library has a separate footer max drag rate for this.
            int target = (int) Math.max(offset, -maxDrag(h));
            moveSpinner(target, true);
            // The footer always triggers at its full height, a rate of 1. The library lets a
            // footer trigger rate set this point, the way headerTriggerRate does for the header.
            setState(!noMoreData && -target >= h ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        }
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh) {
            startRefresh(true);
        } else if (state == RefreshState.ReleaseToLoad) {
            startLoadMore();
        } else {
            setState(spinner > 0 ? RefreshState.PullDownCanceled : RefreshState.PullUpCanceled);
            animateSpinner(0, new Runnable() {
                @Override
                public void run() {
                    setState(RefreshState.None);
                }
            });
        }
    }

    // ---- refresh and load --------------------------------------------------------------------

    private void startRefresh(final boolean notify) {
        setState(RefreshState.RefreshReleased);
        if (header != null) header.onReleased(this, headerHeight(), maxDrag(headerHeight()));
        animateSpinner(headerHeight(), new Runnable() {
            @Override
            public void run() {
                setState(RefreshState.Refreshing);
                if (header != null) header.onStartAnimator(SmartRefreshLayout.this, headerHeight(), maxDrag(headerHeight()));
                if (notify && refreshListener != null) refreshListener.onRefresh(SmartRefreshLayout.this);
            }
        });
    }

    private void startLoadMore() {
        setState(RefreshState.LoadReleased);
        if (footer != null) footer.onReleased(this, footerHeight(), maxDrag(footerHeight()));
        animateSpinner(-footerHeight(), new Runnable() {
            @Override
            public void run() {
                setState(RefreshState.Loading);
                if (footer != null) footer.onStartAnimator(SmartRefreshLayout.this, footerHeight(), maxDrag(footerHeight()));
                if (loadMoreListener != null) loadMoreListener.onLoadMore(SmartRefreshLayout.this);
            }
        });
    }

    @Override
    public boolean autoRefresh() {
        return autoRefresh(0);
    }

    @Override
    public boolean autoRefresh(int delayed) {
        return autoRefresh(delayed, reboundDuration, headerMaxDragRate, false);
    }

    /** Refreshes as if pulled, after [delayed] ms; with animationOnly the listener is not called. */
    @Override
    public boolean autoRefresh(int delayed, int duration, float dragRate, final boolean animationOnly) {
        // The duration and dragRate arguments are ignored: startRefresh always springs to the
        // header's height over reboundDuration. The library animates the pull out to the header
        // height times dragRate over the given duration.
        if (state != RefreshState.None || !enableRefresh) return false;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.None) startRefresh(!animationOnly);
            }
        }, delayed);
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (state != RefreshState.None || !canLoadMore() || noMoreData) return false;
        startLoadMore();
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(0, true);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        return finishRefresh(delayed, true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed, final boolean success) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.Refreshing && state != RefreshState.RefreshReleased) return;
                setState(RefreshState.RefreshFinish);
                int stay = header == null ? 0 : header.onFinish(SmartRefreshLayout.this, success);
                springBack(stay);
            }
        }, delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(0, true, false);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        return finishLoadMore(delayed, true, false);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore(0, success, false);
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        return finishLoadMore(0, true, true);
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed, final boolean success, final boolean noMore) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state != RefreshState.Loading && state != RefreshState.LoadReleased) return;
                setState(RefreshState.LoadFinish);
                int stay = footer == null ? 0 : footer.onFinish(SmartRefreshLayout.this, success);
                if (noMore) setNoMoreData(true);
                springBack(stay);
            }
        }, delayed);
        return this;
    }

    private void springBack(int stay) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateSpinner(0, new Runnable() {
                    @Override
                    public void run() {
                        setState(RefreshState.None);
                    }
                });
            }
        }, Math.max(stay, 0));
    }

    // ---- spinner -----------------------------------------------------------------------------

    private void animateSpinner(int target, final Runnable end) {
        if (animator != null) animator.cancel();
        if (spinner == target) {
            end.run();
            return;
        }
        animator = ValueAnimator.ofInt(spinner, target);
        animator.setDuration(reboundDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Integer) animation.getAnimatedValue(), false);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) end.run();
            }
        });
        animator.start();
    }

    private void moveSpinner(int offset, boolean isDragging) {
        spinner = offset;
        View content = content();
        if (content != null) content.setTranslationY(offset);
        if (header != null) {
            header.getView().setTranslationY(Math.max(offset, 0));
            int h = headerHeight();
            header.onMoving(isDragging, h == 0 ? 0 : Math.max(offset, 0) / (float) h, Math.max(offset, 0), h, maxDrag(h));
        }
        if (footer != null) {
            footer.getView().setTranslationY(Math.min(offset, 0));
            int h = footerHeight();
            footer.onMoving(isDragging, h == 0 ? 0 : Math.max(-offset, 0) / (float) h, Math.max(-offset, 0), h, maxDrag(h));
        }
    }

    private int headerHeight() {
        return header == null ? 0 : header.getView().getMeasuredHeight();
    }

    private int footerHeight() {
        return footer == null ? 0 : footer.getView().getMeasuredHeight();
    }

    private int maxDrag(int height) {
        return (int) (height * headerMaxDragRate);
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) return;
        state = newState;
        if (header != null && (newState == RefreshState.None || isHeaderState(newState))) header.onStateChanged(this, old, newState);
        if (footer != null && (newState == RefreshState.None || !isHeaderState(newState))) footer.onStateChanged(this, old, newState);
    }

    private static boolean isHeaderState(RefreshState s) {
        switch (s) {
            case PullDownToRefresh:
            case PullDownCanceled:
            case ReleaseToRefresh:
            case RefreshReleased:
            case Refreshing:
            case RefreshFinish:
                return true;
            default:
                return false;
        }
    }

    // ---- settings ----------------------------------------------------------------------------

    @Override
    public SmartRefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        if (header != null) removeView(header.getView());
        header = newHeader;
        if (newHeader != null) addView(newHeader.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public SmartRefreshLayout setRefreshFooter(RefreshFooter newFooter) {
        if (footer != null) removeView(footer.getView());
        footer = newFooter;
        if (newFooter != null) {
            addView(newFooter.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            newFooter.setNoMoreData(noMoreData);
        }
        return this;
    }

    @Override
    public RefreshHeader getRefreshHeader() {
        return header;
    }

    @Override
    public RefreshFooter getRefreshFooter() {
        return footer;
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    @Override
    public boolean isRefreshing() {
        return state == RefreshState.Refreshing;
    }

    @Override
    public boolean isLoading() {
        return state == RefreshState.Loading;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        loadMoreSetByHand = true;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setHeaderMaxDragRate(float rate) {
        headerMaxDragRate = rate;
        return this;
    }

    /** The header's height in dp: it is at least this tall. */
    public SmartRefreshLayout setHeaderHeight(float heightDp) {
        if (header != null) {
            header.getView().setMinimumHeight((int) (heightDp * getResources().getDisplayMetrics().density));
        }
        return this;
    }

    @Override
    public SmartRefreshLayout setHeaderTriggerRate(float rate) {
        headerTriggerRate = rate;
        return this;
    }

    @Override
    public SmartRefreshLayout setNoMoreData(boolean noMore) {
        noMoreData = noMore;
        if (footer != null) footer.setNoMoreData(noMore);
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
        return this;
    }

    /** Whether a pull up loads more while the content is shorter than the layout. */
    public SmartRefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        loadMoreWhenContentNotFull = enabled;
        return this;
    }

    /** This layout never bounces the content past its ends, whatever is set. */
    public SmartRefreshLayout setEnableOverScrollBounce(boolean enabled) {
        // The flag is dropped. The library keeps it, on by default, and lets a fling overshoot the
        // content's end and spring back.
        return this;
    }

    /** This layout never drags the content past its ends without a header or footer, whatever is set. */
    public SmartRefreshLayout setEnableOverScrollDrag(boolean enabled) {
        // The flag is dropped. The library keeps it, off by default, and when it is on lets the
        // content be dragged past its ends even with no header or footer.
        return this;
    }
}
