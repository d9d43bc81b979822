package com.rensara.design.list

/**
 * Told by [SnowballRecyclerView] when a refresh or a load of more items starts.
 */
interface RefreshLoadListener {
    fun onRefresh()

    fun onLoadMore()
}
