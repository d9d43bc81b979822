/*
 * Merges an app-bar view and a list view into one scroll-bar geometry for a root container. Range
 * and offset are the sums of the two parts, and extent is the root's measured height.
 * setRootScrollView must run before getScrollExtent or awakenScrollBars.
 * CoordinatorScrollBarLayout.setAdapter does this. Otherwise the lateinit rootScrollView throws
 * UninitializedPropertyAccessException.
 */
package com.sollenex.android.community.status.scrollbar

import com.sollenex.android.community.status.scrollbar.IScrollBar.IAppBarScrollView
import com.sollenex.android.community.status.scrollbar.IScrollBar.IListScrollView
import com.sollenex.android.community.status.scrollbar.IScrollBar.IRootScrollView
import com.sollenex.android.community.status.scrollbar.IScrollBar.IScrollBarAdapter

class ScrollBarAdapter(appbarScrollView: IAppBarScrollView, listScrollView: IListScrollView)
    : IScrollBarAdapter {

    private var appbarScrollView: IAppBarScrollView
    private var listScrollView: IListScrollView
    private lateinit var rootScrollView: IRootScrollView

    init {
        this.appbarScrollView = appbarScrollView
        // Each child view receives this adapter as soon as the adapter is constructed.
        this.appbarScrollView.attachAdapter(this)
        this.listScrollView = listScrollView
        this.listScrollView.attachAdapter(this)
    }

    override fun getScrollExtent(): Int {
        return rootScrollView.getRootViewHeight()
    }

    /**
     * Example: an app-bar range of 300 and a list range of 2000 give 2300. An app-bar offset of
     * 300 plus a list offset of 150 gives an offset of 450.
     */
    override fun getScrollRange(): Int {
        return appbarScrollView.getAppBarRange() + listScrollView.getListRange()
    }

    override fun getScrollOffset(): Int {
        return appbarScrollView.getAppBarOffset() + listScrollView.getListOffset()
    }

    override fun setRootScrollView(rootScrollView: IRootScrollView) {
        this.rootScrollView = rootScrollView
    }

    override fun awakenScrollBars() {
        rootScrollView.awakenScrollBars2()
    }

    /**
     * The new list is attached to this adapter. The previous list is not detached here.
     */
    fun setListScrollView(listScrollView: IListScrollView) {
        this.listScrollView = listScrollView
        this.listScrollView.attachAdapter(this)
    }
}
