package com.sollenex.android.community.status.scrollbar

/**
 * 滑动条接口类
 */
interface IScrollBar {

    /**
     * 外层滑动容器应该将以下方法暴露出来以便滑动条使用
     */
    interface IRootScrollView {
        /**
         * 最外层ScrollView所维护的区域高度一定是构成滑动条的一个必备参数
         */
        fun getRootViewHeight(): Int

        /**
         * 让最外层ScrollView显示滑动条
         */
        fun awakenScrollBars2(): Boolean
    }

    /**
     * appBar容器应该将以下方法暴露出来以便滑动条使用
     */
    interface IAppBarScrollView {
        /**
         * 初始化adapter
         */
        fun attachAdapter(adapter: IScrollBarAdapter)

        /**
         * 获取appBar的长度
         */
        fun getAppBarRange(): Int

        /**
         * 获取appBar的已滑动长度结果
         */
        fun getAppBarOffset(): Int
    }

    /**
     * ListView/RecyclerView应该将以下方法暴露出来以便滑动条使用
     */
    interface IListScrollView {
        /**
         * 初始化adapter
         */
        fun attachAdapter(adapter: IScrollBarAdapter)

        /**
         * 获取list去除wrapper一割后的length
         */
        fun getListRange(): Int

        /**
         * 获取list的滑动距离
         */
        fun getListOffset(): Int
    }

    /**
     * App在自定义的ScrollView中应该实现以下方法
     */
    interface IScrollBarAdapter {

        /**
         * 获取滑动可见区域的全长
         */
        fun getScrollExtent() : Int

        /**
         * 获取滑动开始到结束的总长度
         */
        fun getScrollRange() : Int

        /**
         * 获取滑动已经开始的距离
         */
        fun getScrollOffset() : Int

        /**
         * 把adapter中的ScrollView暴露出来，用于调用awakenScrollBars2()方法
         */
        fun setRootScrollView(rootScrollView : IRootScrollView)

        /**
         * 让ScrollView显示滑动条
         */
        fun awakenScrollBars()
    }
}
