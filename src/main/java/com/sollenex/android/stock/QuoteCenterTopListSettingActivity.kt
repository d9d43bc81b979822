/*
 * Lets the user reorder the top-list entries of one category and switch each one on or off, then
 * saves the result when the screen stops. Guests get their data from TopListManager's cached user
 * or default list, and other users get it from the stock API. Every path ends in displayList,
 * which moves unnamed entries into hiddenList, sorts the rest by orderId and fills topList. The
 * adapter, the drag callback and the row buttons all edit topList in place and renumber orderIds
 * from 1. On stop, the hidden entries are appended back, and the whole list is renumbered,
 * time-stamped, stored, uploaded and announced through a local broadcast.
 */
package com.sollenex.android.stock

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.sollenex.android.R
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.ApiManager
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.widget.SwitchButton
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.cache.TopListManager
import com.sollenex.android.stock.model.TopListBean
import com.sollenex.android.stock.model.TopListSettingBean
import com.sollenex.android.stock.ui.DividerDecorations
import com.sollenex.android.stock.view.LinearLayoutManagerWrapper
import com.sollenex.gear.account.AccountManager
import com.sollenex.gear.account.AccountManager2
import com.sollenex.temp.AppBaseActivity

import java.util.Collections
import java.util.Comparator

/**
 * topList is the only list backing the adapter, and hiddenList holds the entries that cannot be
 * shown so that they still end up in the saved list.
 */
class QuoteCenterTopListSettingActivity : AppBaseActivity(), View.OnClickListener {

    companion object Launcher {
        /**
         * An empty or null category launches nothing; otherwise the category is sent as the
         * KEY_CATEGORY extra, which readCategoryFromIntent reads back.
         */
        fun start(context: Context, category: String) {
            if (TextUtils.isEmpty(category)) return
            context.startActivity(
                    Intent(context, QuoteCenterTopListSettingActivity::class.java)
                            .putExtra("KEY_CATEGORY", category)
            )
        }
    }

    private var category: String? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: TopListAdapter? = null
    var itemTouchHelper: ItemTouchHelper? = null
    private var resetButton: TextView? = null

    /**
     * This source value asks the server for the default list; handleServerResponse compares
     * against it to choose between caching a default and merging a user list.
     */
    private val defaultSource = "default"
    var topList = arrayListOf<TopListBean>()
    private var hiddenList = arrayListOf<TopListBean>()
    /**
     * This is the first orderId given out when renumbering, so positions 0, 1 and 2 become
     * orderIds 1, 2 and 3.
     */
    private val firstOrderId = 1
    /**
     * This is the limit used by isAtMinEnabled to stop the user from switching off too many
     * entries.
     */
    private val minEnabledCount = 4

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        supportActionBar?.hide()
        setContentView(R.layout.activity_quote_center_top_list_setting)
        readCategoryFromIntent()
        initViews()
        // Guests use only the locally cached lists; signed-in users query the server with an empty
        // source, which handleServerResponse treats as a user request.
        if (AccountManager.getInstance().isGuest()) {
            loadLocalList()
        } else {
            fetchRemoteList("")
        }
    }

    private fun readCategoryFromIntent() {
        category = intent.getStringExtra("KEY_CATEGORY")
    }

    private fun initViews() {
        initTitleBar()

        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManagerWrapper(this,
                LinearLayoutManager.VERTICAL, false)
        recyclerView?.addItemDecoration(DividerDecorations.createDivider(this))
        // Drags are started by hand from each row's sort handle in bindItemView, so the helper
        // must exist before any row is bound.
        itemTouchHelper = ItemTouchHelper(ItemMoveCallback())
        itemTouchHelper?.attachToRecyclerView(recyclerView)

        adapter = TopListAdapter()
        recyclerView?.adapter = adapter
    }

    private fun initTitleBar() {
        findViewById<TextView>(R.id.action_title).text = TopListManager.getSettingTitle(category)
        findViewById<View>(R.id.action_back)?.setOnClickListener { finish() }
        resetButton = findViewById<TextView>(R.id.action_reset)
        resetButton?.setOnClickListener(this)
    }


    /**
     * The stored user list is preferred and the cached default is the fallback; a copy is
     * displayed so that edits to topList leave the cached beans untouched.
     */
    private fun loadLocalList() {
        var list = TopListManager.getUserCategory(category)
        if (list.isNullOrEmpty()) {
            list = TopListManager.getDefaultCategory(category)
        }
        displayList(TopListManager.copyList(list))
    }

    private fun fetchRemoteList(source: String) {
        ApiManager.getHttpClient().getStockApi()
                .getTopListSetting(
                        AccountManager2.getUid().toString(),
                        source,
                        category,
                        object : HttpCallback<TopListSettingBean>() {
                            override fun onResponse(response: TopListSettingBean) {
                                handleServerResponse(response, source)
                            }

                            override fun onErrorResponse(exception: SNBFClientException) {
                                // A failure falls back to local data only while nothing is shown,
                                // so a failed reset request leaves the current list on screen.
                                if (topList.isEmpty()) loadLocalList()
                            }
                        }
                )
    }

    private fun handleServerResponse(response: TopListSettingBean, source: String) {
        // If the response is not valid, a user request falls back to local data only while nothing
        // is displayed, and a default request is ignored.
        if (TopListManager.isSettingValid(response, category)) {
            val list = response.getList(category)
            if (defaultSource != source) {
                mergeWithLocal(list)
            } else {
                // A default request refreshes the cached default with a copy and shows the server
                // list itself.
                TopListManager.setDefaultCategory(
                        TopListManager.copyList(list), category
                )
                displayList(list)
            }
        } else if (defaultSource != source && topList.isEmpty()) {
            loadLocalList()
        }
    }

    /**
     * Without a stored user list the server list is shown. A positive comparison stores the
     * server list as the user list and shows it, a negative one shows the stored list, and zero
     * shows the server list.
     */
    private fun mergeWithLocal(list: ArrayList<TopListBean>) {
        if (TopListManager.getUserCategory(category) == null) {
            displayList(list)
            return
        }
        val compare = TopListManager.compareUpdateTime(
                list, TopListManager.getUserCategory(category)
        )
        if (compare > 0) {
            TopListManager.setUserCategory(
                    TopListManager.copyList(list), category
            )
            displayList(list)
        } else if (compare < 0) {
            val localList = TopListManager.copyList(
                    TopListManager.getUserCategory(category)
            )
            displayList(localList)
        } else {
            displayList(list)
        }
    }

    private fun displayList(list: ArrayList<TopListBean>) {
        // An empty list leaves the current screen and hiddenList unchanged.
        if (list.isEmpty()) return
        splitHiddenItems(list)
        // The sort runs after hidden entries are removed, so only visible rows are ordered; if the
        // sort throws, the exception is swallowed and the rows keep their incoming order.
        try {
            Collections.sort(list, OrderIdComparator)
        } catch (ignored: Exception) {
        }
        topList.clear()
        topList.addAll(list)
        adapter?.notifyDataSetChanged()
        updateResetButton()
    }

    // Items without a display name are kept out of the list and appended again on save.
    private fun splitHiddenItems(list: ArrayList<TopListBean>) {
        hiddenList.clear()
        val ite = list.iterator()
        while (ite.hasNext()) {
            val bean = ite.next()
            if (TextUtils.isEmpty(TopListManager.getIndicatorFullName(bean.type))) {
                hiddenList.add(bean)
                ite.remove()
            }
            if (hiddenList.size > 1) {
                try {
                    Collections.sort(hiddenList, PinnedOrderComparator)
                } catch (ignored: Exception) {
                }
            }
        }
    }

    private fun updateResetButton() {
        // The button is disabled while the list matches the cached default, because a reset would
        // change nothing.
        if (isSameAsDefault()) {
            resetButton?.setTextColor(
                    DisplayUtils.getColorFromAttr(R.attr.attr_turn_to_default, this))
            resetButton?.isEnabled = false
        } else {
            resetButton?.setTextColor(resources.getColor(R.color.blu_level2))
            resetButton?.isEnabled = true
        }
    }

    /**
     * Only types present in both lists are compared, and each must match in orderId and onOff; a
     * type found in just one list is ignored. For example, default {A:1 on, B:2 on} against shown
     * {B:2 on, A:1 on} gives true, while A at orderId 2 gives false. A missing default or an empty
     * topList gives false, which keeps the reset button enabled.
     */
    private fun isSameAsDefault(): Boolean {
        val defaultList = TopListManager.getDefaultCategory(category)
        if (defaultList.isNullOrEmpty() || topList.isEmpty()) return false
        for (defaultBean in defaultList) {
            for (localBean in topList) {
                if (defaultBean.type == localBean.type) {
                    if (defaultBean.orderId != localBean.orderId) return false
                    if (defaultBean.onOff != localBean.onOff) return false
                }
            }
        }
        return true
    }

    private fun resetToDefault() {
        // With a cached default, a copy is shown at once. Otherwise the server is asked with the
        // default source, and handleServerResponse caches and shows the answer.
        if (TopListManager.getDefaultCategory(category) != null) {
            displayList(TopListManager.copyList(
                    TopListManager.getDefaultCategory(category)
            ))
        } else {
            fetchRemoteList(defaultSource)
        }
    }


    //
    // User actions
    //


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.action_reset -> resetToDefault()
        }
    }

    override fun onStop() {
        super.onStop()
        // Saving on every stop means any edit, including a reset, is persisted whenever the screen
        // leaves the foreground.
        saveAndBroadcast()
    }

    private fun saveAndBroadcast() {
        // Nothing is saved until a list has been shown.
        if (topList.isEmpty()) return
        // Hidden entries go to the end so that they receive the highest orderIds. With 5 visible
        // and 2 hidden rows, the visible ones get 1 to 5, the hidden ones get 6 and 7, and all
        // share the same updateTime.
        topList.addAll(hiddenList)
        val currentTime = System.currentTimeMillis()
        for (i in 0..topList.size - 1) {
            topList[i].updateTime = currentTime
            topList[i].orderId = firstOrderId + i
        }
        // The copy must be taken while the hidden tail is still attached, because it is what gets
        // stored and uploaded. Cutting the last hiddenList.size entries afterwards leaves topList
        // holding only the visible rows the adapter shows.
        val toSave = TopListManager.copyList(topList)
        topList.subList(topList.size - hiddenList.size, topList.size).clear()
        TopListManager.setUserCategory(toSave, category)
        TopListManager.saveCurrentUserSettings()
        TopListManager.uploadCategory(toSave, category)
        // Listeners for this action receive the category in the extra and can reload it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                Intent("com.sollenex.android.action_QUOTE_CENTER_TOP_LIST_SETTING_MODIFY")
                        .putExtra("KEY_CATEGORY", category)
        )
    }

    private fun reassignOrderIds(list: ArrayList<TopListBean>) {
        for (i in 0..list.size - 1) {
            list[i].orderId = firstOrderId + i
        }
    }

    /**
     * This is called for each step of a drag, so it swaps two neighbouring rows and renumbers the
     * whole list every time.
     */
    private fun swapItems(from: Int, to: Int) {
        Collections.swap(topList, from, to)
        adapter?.notifyItemMoved(from, to)
        reassignOrderIds(topList)
        updateResetButton()
    }

    private fun moveToTop(position: Int) {
        // The range check skips adapterPosition values of -1, which RecyclerView reports for rows
        // that no longer have a position.
        if (position in 0..topList.size - 1) {
            val bean = topList.removeAt(position)
            topList.add(0, bean)
            adapter?.notifyItemMoved(position, 0)
            val manager = recyclerView?.layoutManager
            if (manager is LinearLayoutManager) {
                // scroll to top if current is focusing first item.
                if (manager.findFirstVisibleItemPosition() == 0) {
                    recyclerView?.scrollToPosition(0)
                }
            }
            reassignOrderIds(topList)
            updateResetButton()
        }
    }

    private fun setItemOnOff(type: String, on: Boolean): Boolean {
        // indexOfType returns 9999 when no entry has the type; the size check treats that as not
        // found, so nothing changes and false is returned.
        val index = indexOfType(type)
        if (index < topList.size) {
            // The count is taken before this row's onOff changes. With 4 rows on, switching one
            // off gives a count of 4, so true tells the caller to turn it back on. With 5 rows on,
            // the change is allowed and leaves 4.
            if (isAtMinEnabled() && !on) {
                return true // force set to on
            } else {
                topList[index].onOff = if (on) 1 else 0
                updateResetButton()
            }
        }
        return false // nothing need to do
    }

    private fun indexOfType(type: String): Int {
        for (i in 0..topList.size - 1) {
            if (topList[i].type.equals(type)) return i
        }
        return 9999
    }

    private fun isAtMinEnabled(): Boolean {
        var enCount = 0
        // Only an onOff of exactly 1 counts as enabled; any other value counts as off.
        for (bean in topList) if (bean.onOff == 1) enCount++
        return enCount <= minEnabledCount
    }


    //
    // RecyclerView
    //


    inner class TopListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
                : RecyclerView.ViewHolder {
            return createItemHolder(parent, viewType)
        }

        /**
         * There is only one row layout, so viewType is ignored and every row shares the same item
         * view type.
         */
        fun createItemHolder(parent: ViewGroup, viewType: Int): TopListViewHolder {
            val layoutView = LayoutInflater.from(parent.context).inflate(
                    R.layout.quote_center_top_list_setting_list_item, parent, false
            )
            return TopListViewHolder(layoutView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val holder = holder as TopListViewHolder
            bindItemView(holder, position)
        }

        inner class TopListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val nameView = itemView.findViewById<TextView>(R.id.item_name)
            val topView = itemView.findViewById<ImageView>(R.id.item_top)
            val sortView = itemView.findViewById<ImageView>(R.id.item_sort)
            val switchView = itemView.findViewById<SwitchButton>(R.id.item_switch)
        }

        override fun getItemCount(): Int {
            return topList.size
        }

        fun bindItemView(holder: TopListViewHolder, position: Int) {
            if (position < itemCount) {
                val bean = topList[position]

                holder.nameView?.text = TopListManager.getIndicatorFullName(bean.type)
                // The no-event setter stops a recycled row's old listener from firing with this
                // bean's state; fresh listeners are attached just below.
                holder.switchView?.setCheckedImmediatelyNoEvent(bean.onOff == 1)

                // Touching the sort handle starts a drag of this row, and returning false lets the
                // touch reach other handlers.
                holder.sortView?.setOnTouchListener { v, event ->
                    itemTouchHelper?.startDrag(holder)
                    false
                }
                holder.topView?.setOnClickListener {
                    // adapterPosition gives the row's current index, which can differ from the
                    // bound position after moves.
                    moveToTop(holder.adapterPosition)
                }
                holder.switchView?.setOnCheckedChangeListener { buttonView, on ->
                    if (setItemOnOff(bean.type, on)) {
                        holder.switchView?.setCheckedNoEvent(true)
                        bean.onOff = 1
                        ToastUtils.showToast("榜单不能少于4个")
                    }
                }
            }
        }

    }

    inner class ItemMoveCallback : ItemTouchHelper.Callback() {

        override fun getMovementFlags(recyclerView: RecyclerView,
                                      viewHolder: RecyclerView.ViewHolder): Int {
            // only support up and down
            return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
        }

        override fun onMove(recyclerView: RecyclerView,
                            srcHolder: RecyclerView.ViewHolder,
                            targetHolder: RecyclerView.ViewHolder): Boolean {
            // Every row shares one view type, so this check passes for any pair of rows in this
            // adapter.
            if (srcHolder.itemViewType != targetHolder.itemViewType) return false
            val fromIndex = srcHolder.adapterPosition
            val toIndex = targetHolder.adapterPosition
            swapItems(fromIndex, toIndex)
            return true
        }

        /**
         * getMovementFlags gives no swipe directions, so no swipe reaches this method.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

    }

    /**
     * Both comparators sort in ascending orderId by subtracting one orderId from the other.
     */
    private object PinnedOrderComparator : Comparator<TopListBean> {
        override fun compare(lhs: TopListBean, rhs: TopListBean): Int {
            return lhs.orderId - rhs.orderId
        }
    }

    private object OrderIdComparator : Comparator<TopListBean> {
        override fun compare(lhs: TopListBean, rhs: TopListBean): Int {
            return lhs.orderId - rhs.orderId
        }
    }


    //
    // Theme
    //


    override fun initAppRouter() {
        // In night mode the night theme is applied directly; otherwise the base class chooses the
        // theme.
        val appEngine = AppEngine.getInstance()
        if (appEngine.isNightMode()) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            super.initAppRouter()
        }
    }

}
