/*
 * A CoordinatorLayout whose vertical scroll-bar extent, offset and range come from an attached
 * IScrollBarAdapter instead of its own children. Until setAdapter is called, each value falls back
 * to the CoordinatorLayout default.
 */
package com.sollenex.android.community.status.scrollbar

import android.content.Context
import android.support.design.widget.CoordinatorLayout
import android.util.AttributeSet
import com.sollenex.android.community.status.scrollbar.IScrollBar.IRootScrollView
import com.sollenex.android.community.status.scrollbar.IScrollBar.IScrollBarAdapter

class CoordinatorScrollBarLayout : CoordinatorLayout, IRootScrollView {

    private var scrollBarAdapter: IScrollBarAdapter? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // ViewGroups skip drawing by default, and the scroll bars are painted during draw, so this
        // is needed for them to appear.
        setWillNotDraw(false)
    }

    override fun computeVerticalScrollExtent(): Int = scrollBarAdapter?.getScrollExtent() ?: super.computeVerticalScrollExtent()

    override fun computeVerticalScrollOffset(): Int = scrollBarAdapter?.getScrollOffset() ?: super.computeVerticalScrollOffset()

    override fun computeVerticalScrollRange(): Int = scrollBarAdapter?.getScrollRange() ?: super.computeVerticalScrollRange()

    override fun getRootViewHeight(): Int {
        return measuredHeight
    }

    override fun awakenScrollBars2(): Boolean {
        return awakenScrollBars()
    }

    fun setAdapter(adapter: IScrollBarAdapter) {
        scrollBarAdapter = adapter
        // Registering this layout as the root lets the adapter read measuredHeight as the extent
        // and call awakenScrollBars2.
        scrollBarAdapter!!.setRootScrollView(this)
    }
}
