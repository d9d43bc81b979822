/*
 * Adapts SmartRefreshLayout's RefreshFooter callbacks into a smaller set of abstract hooks that a
 * subclass implements to draw a load-more footer. The `footer` object is what gets registered with
 * the refresh layout. It passes drag progress, state changes and finish events on to the hooks and
 * returns the subclass's finish delay. A private flag shared with that object mutes the state
 * hooks once setNoMoreData has reported that no data is left.
 */
package com.rensara.design.list

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

/**
 * 自定义加载更多组件基类
 */
abstract class BaseLoadMoreView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * 返回加载更多视图
     */
    abstract fun getLoadMoreView(): View

    /**
     * 设置是否还有更多数据
     */
    abstract fun setHasMore(hasMore: Boolean)

    /**
     * 上拉时回调
     * @param dragging 是否仍在拖动，否表示松开手
     * @param percent 拖动百分比，0为初始默认状态，1为达到触发刷新的状态
     * @param offset 已经偏移的距离，单位像素
     */
    abstract fun onPulling(dragging: Boolean, percent: Float, offset: Int)

    /**
     * 开始执行动画时回调
     */
    abstract fun onStartAnimation()

    /**
     * 进入上拉加载更多状态
     */
    abstract fun onPullToLoad()

    /**
     * 进入释放立即加载状态
     */
    abstract fun onReleaseToLoad()

    /**
     * 加载更多执行动画状态
     */
    abstract fun onLoading()

    /**
     * 加载完成
     */
    abstract fun onLoadFinished(isSuccess: Boolean)

    /**
     * 用于设置加载完成后的延时回弹
     * @return 要计算的延时毫秒数，0表示立即停止回弹
     */
    abstract fun getFinishDelay(): Int

    /**
     * The adapter object handed to the refresh layout; all of its work is delegating to the
     * abstract hooks above or to the shared flag.
     */
    val footer = object : RefreshFooter {
        override fun isSupportHorizontalDrag(): Boolean {
            return false
        }

        override fun getView(): View {
            // Registers whichever view the subclass supplies; SnowballLoadFooter supplies itself.
            return getLoadMoreView()
        }

        override fun onInitialized(kernel: RefreshKernel, height: Int, extendHeight: Int) {
        }

        override fun setPrimaryColors(vararg colors: Int) {
        }

        override fun getSpinnerStyle(): SpinnerStyle {
            // Translate makes the footer move together with the content as it is dragged.
            return SpinnerStyle.Translate
        }

        override fun onReleased(refreshLayout: RefreshLayout, height: Int, extendHeight: Int) {
        }

        override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
            // After setNoMoreData(true) no state reaches the hooks, so the no-more-data text set
            // through setHasMore is not overwritten by later pulls.
            if (!loadMoreEnabled) {
                return
            }
            when (newState) {
                // None is grouped with PullUpToLoad so that returning to idle resets the footer to
                // its pull prompt.
                RefreshState.PullUpToLoad, RefreshState.None -> {
                    onPullToLoad()
                }
                RefreshState.ReleaseToLoad -> {
                    onReleaseToLoad()
                }
                RefreshState.Loading -> {
                    onLoading()
                }
                else -> {
                }
            }
        }

        // Only the drag flag, percent and offset are passed on; height and extendHeight are
        // dropped.
        override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, extendHeight: Int) {
            onPulling(isDragging, percent, offset)
        }

        override fun onHorizontalDrag(percent: Float, offset: Int, height: Int) {
        }

        override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
            onStartAnimation()
        }

        // The argument here is true when no data is left: SnowballRecyclerView passes !hasMore. So
        // true clears loadMoreEnabled and calls setHasMore(false), and false does the reverse.
        override fun setNoMoreData(hasMore: Boolean): Boolean {
            loadMoreEnabled = !hasMore
            setHasMore(!hasMore)
            return true
        }

        override fun onFinish(refreshLayout: RefreshLayout, hasMore: Boolean): Int {
            // The flag the layout reports is handed to the hook as its isSuccess; the hook's delay
            // in milliseconds is returned to the layout.
            onLoadFinished(hasMore)
            return getFinishDelay()
        }
    }

    /**
     * Starts true and is changed only by footer.setNoMoreData; onStateChanged reads it on every
     * state change.
     */
    private var loadMoreEnabled = true
}
