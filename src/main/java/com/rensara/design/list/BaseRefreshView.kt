/*
 * Does for pull-to-refresh what the load-more base does for its footer. The `header` object
 * implements SmartRefreshLayout's RefreshHeader and turns its callbacks into abstract hooks that a
 * subclass uses to animate and relabel itself. Drag movement goes to onPulling, state changes go
 * to one of three phase hooks, and the finish event goes to onRefreshFinished, after which
 * getFinishDelay is returned as the rebound delay. Unlike the footer it holds no enable flag, so
 * every listed state always reaches its hook.
 */
package com.rensara.design.list

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshKernel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.constant.SpinnerStyle

/**
 * 自定义刷新组件基类
 */
abstract class BaseRefreshView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * 返回刷新视图
     */
    abstract fun getRefreshView(): View

    /**
     * 下拉时回调
     * @param dragging 是否仍在拖动，否表示松开手
     * @param percent 拖动百分比，0为初始默认状态，1为达到触发刷新的状态
     * @param offset 已经偏移的距离，单位像素
     */
    abstract fun onPulling(dragging: Boolean, percent: Float, offset: Int)

    /**
     * 进入下拉刷新状态
     */
    abstract fun onPullToRefresh()

    /**
     * 进入释放立即刷新状态
     */
    abstract fun onReleaseToRefresh()

    /**
     * 开始执行动画时回调
     */
    abstract fun onStartAnimation()

    /**
     * 刷新中状态
     */
    abstract fun onRefreshing()

    /**
     * 刷新完成
     */
    abstract fun onRefreshFinished(isSuccess: Boolean)

    /**
     * 用于设置刷新完成后的延时回弹，也可以加一些处理
     * @return 要计算的延时毫秒数，0表示立即停止回弹
     */
    abstract fun getFinishDelay(): Int

    /**
     * 下拉刷新组件
     */
    val header = object : RefreshHeader {
        // Horizontal drags are declined, so onHorizontalDrag below can stay empty.
        override fun isSupportHorizontalDrag(): Boolean = false

        override fun setPrimaryColors(vararg colors: Int) {
        }

        override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {
            onStartAnimation()
        }

        // Height and extendHeight are dropped; subclasses get only the drag flag, the 0-to-1
        // percent and the pixel offset.
        override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, extendHeight: Int) {
            onPulling(isDragging, percent, offset)
        }

        override fun onHorizontalDrag(percent: Float, offset: Int, height: Int) {
        }

        override fun onInitialized(kernel: RefreshKernel, height: Int, extendHeight: Int) {
        }

        override fun onReleased(refreshLayout: RefreshLayout, height: Int, extendHeight: Int) {
        }

        // Translate moves the header together with the content while it is pulled.
        override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.Translate

        override fun getView(): View {
            // Registers the subclass's view; SnowballRefreshHeader returns itself.
            return getRefreshView()
        }

        override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
            when (newState) {
                // None shares the pull hook so that the idle state after a finish restores the
                // pull prompt.
                RefreshState.PullDownToRefresh, RefreshState.None -> {
                    onPullToRefresh()
                }
                RefreshState.ReleaseToRefresh -> {
                    onReleaseToRefresh()
                }
                RefreshState.Refreshing -> {
                    onRefreshing()
                }
                else -> {
                }
            }
        }

        // Success is passed straight through, and the subclass's delay in milliseconds is returned
        // to the layout as the wait before rebounding.
        override fun onFinish(refreshLayout: RefreshLayout, isSuccess: Boolean): Int {
            onRefreshFinished(isSuccess)
            return getFinishDelay()
        }

    }
}
