/*
 * Lets the user reorder stock index entries and switch each one on or off, then persists the
 * result when the screen stops. On create, views are built, the locally stored list is cached in
 * savedBeans, and loadIndexes either uses local data for anonymous users or fetches from the
 * server. applyServerData then picks between the server list and the saved list by size and by
 * newest update time. Every list shown goes through showBeans, which moves entries without a
 * display name into hiddenBeans, sorts the rest by order id and puts a placeholder row of the
 * percent type at position 0. Drag, move-to-top and switch actions change beanList in place and
 * refresh the reset button, and saveBeans drops the placeholder, appends the hidden entries and
 * renumbers everything from 1.
 */
package com.sollenex.android.stock

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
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
import com.sollenex.android.stock.cache.StockSettingManager
import com.sollenex.android.stock.model.IndexBean
import com.sollenex.android.stock.ui.DividerDecorations
import com.sollenex.android.stock.view.LinearLayoutManagerWrapper
import com.sollenex.gear.account.AccountManager
import com.sollenex.temp.AppBaseActivity
import java.util.Collections

/**
 * beanList is the one list the adapter reads, so every change to it is followed by an adapter
 * notification and a reset-button refresh.
 */
class StockSettingIndexSettingActivity: AppBaseActivity(), View.OnClickListener {

    private var recyclerView: RecyclerView? = null

    private var adapter: IndexAdapter? = null

    private var itemTouchHelper: ItemTouchHelper? = null

    private var resetButton: TextView? = null

    /**
     * Passed to loadIndexes to request the default list; a response to this request is shown as
     * is, without comparison against saved data.
     */
    private val defaultType = "default"

    /**
     * Backing list for the adapter; once filled, index 0 always holds the percent placeholder,
     * which the drag and move-to-top code keep at the top.
     */
    private val beanList = ArrayList<IndexBean>()

    /**
     * Snapshot of the locally stored list taken in onCreate, used as the fallback and as the
     * baseline when judging server data.
     */
    private val savedBeans = ArrayList<IndexBean>()

    private val responseBeans = ArrayList<IndexBean>()

    /**
     * Entries whose type has no display name; they are kept off screen but appended on save so
     * they are not dropped from storage.
     */
    private val hiddenBeans = ArrayList<IndexBean>()

    private val percentType = "percent"

    /**
     * The fetch callback compares the requested type against this to tell a reset request from a
     * normal load.
     */
    fun initCustomTitle(): String { return defaultType }

    fun getBeanList(): ArrayList<IndexBean> { return beanList }

    fun getItemTouchHelper(): ItemTouchHelper? { return itemTouchHelper }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ab = supportActionBar
        ab?.hide()
        setContentView(R.layout.activity_stock_setting_index_setting)
        initViews()
        loadSavedBeans()
        // An empty type marks a normal load, for which anonymous users skip the network entirely.
        loadIndexes("")
    }

    private fun initViews() {
        initHeader()
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView?.setLayoutManager(LinearLayoutManagerWrapper(this, LinearLayoutManager.VERTICAL, false))
        recyclerView?.addItemDecoration(DividerDecorations.createDivider(this))
        // The callback disables long-press drag, so dragging starts only from the sort handle in
        // each row.
        itemTouchHelper = ItemTouchHelper(ItemTouchCallback())
        itemTouchHelper?.attachToRecyclerView(recyclerView)
        adapter = IndexAdapter()
        recyclerView?.setAdapter(adapter)
    }

    private fun initHeader() {
        val backButton = findViewById<View>(R.id.action_back)
        backButton?.setOnClickListener(View.OnClickListener { finish() } )
        resetButton = findViewById<TextView>(R.id.action_reset)
        resetButton?.setOnClickListener(this)
    }

    private fun updateResetButton() {
        if (isOrderUnchanged()) {
            resetButton?.setTextColor(DisplayUtils.getAttrColor(R.attr.attr_turn_to_default, this))
            resetButton?.setEnabled(false)
        } else {
            resetButton?.setTextColor(getResources().getColor(R.color.blu_level2))
            resetButton?.setEnabled(true)
        }
    }

    /**
     * Matches entries by type and reports a change at the first type whose order id or on/off flag
     * differs; types found in only one list are ignored. A missing or empty default list, or an
     * empty beanList, counts as changed, which leaves the reset button enabled.
     */
    private fun isOrderUnchanged(): Boolean {
        val list = StockSettingManager.getDefaultIndexList()
        if (list == null) return false
        if (list.isEmpty()) return false
        if (beanList.isEmpty()) return false
        for (aBean in list) {
            for (bBean in beanList) {
                val type = aBean.getType()
                if (type == bBean.getType()) {
                    if (aBean.getOrderId() != bBean.getOrderId()) return false
                    if (aBean.getOnOff() != bBean.getOnOff()) return false
                }
            }
        }
        return true
    }

    /**
     * Leaves savedBeans untouched when nothing is stored.
     */
    private fun loadSavedBeans() {
        val list = StockSettingManager.getIndexList()
        if (list == null) return
        if (list.isEmpty()) return
        savedBeans.clear()
        savedBeans.addAll(list)
    }

    private fun loadIndexes(type: String) {
        val accountManager = AccountManager.getInstance()
        if (accountManager.isAnonymous() && "" == type) {
            loadLocalIndexes()
            return
        }
        ApiManager.getHttpClient().fetchIndexList(type, object : HttpCallback<ArrayList<IndexBean>?>() {

            public override fun onResponse(list: ArrayList<IndexBean>?) {
                // Passing whether this was a default-type request lets applyServerData show the
                // response without comparing it to saved data.
                applyServerData(list, initCustomTitle() == type)
            }

            public override fun onErrorResponse(e: SNBFClientException?) {
                ToastUtils.showError(e)
                // Local data is only a fallback when nothing is on screen yet, so a failed reset
                // request keeps the current list.
                if (getBeanList().isEmpty()) loadLocalIndexes()
            }
        })
    }

    /**
     * Uses the saved list only for the first fill; once something is shown, or nothing was saved,
     * it uses the default list. A copied list is shown because showBeans removes and sorts entries
     * in the list it receives.
     */
    private fun loadLocalIndexes() {
        var beans: ArrayList<IndexBean>? = null
        if (!savedBeans.isEmpty() && beanList.isEmpty()) {
            beans = savedBeans
        } else {
            beans = StockSettingManager.getDefaultIndexList()
        }
        if (beans == null) return
        if (beans.size <= 0) return
        showBeans(copyBeans(beans))
    }

    /**
     * For example, with 5 saved entries and 6 from the server, the server list wins outright
     * because it is longer; with 5 and 5, the list whose largest update time is greater wins, and
     * a tie keeps a copy of the saved list.
     */
    private fun applyServerData(list: ArrayList<IndexBean>?, isDefaultType: Boolean) {
        if (list == null || list.isEmpty()) {
            if (beanList.isEmpty()) loadLocalIndexes()
            return
        }
        // Here the server list itself is handed to showBeans, so it is stripped of hidden entries
        // and sorted in place.
        if (isDefaultType || list.size > savedBeans.size) { showBeans(list); return }
        responseBeans.clear()
        responseBeans.addAll(list)
        if (savedBeans.isEmpty()) { showBeans(responseBeans); return }
        if (isServerNewer(responseBeans, savedBeans)) showBeans(responseBeans) else showBeans(copyBeans(savedBeans))
    }

    /**
     * Compares only each list's largest update time, both starting from 0, so a server list whose
     * times are all 0 never counts as newer; strictly greater is required.
     */
    private fun isServerNewer(serverBeans: ArrayList<IndexBean>, local: ArrayList<IndexBean>): Boolean {
        var max = 0L
        var local_max = 0L
        for (serverBean in serverBeans)
            if (max < serverBean.getUpdateTime()) max = serverBean.getUpdateTime()
        for (localBean in local)
            if (local_max < localBean.getUpdateTime()) local_max = localBean.getUpdateTime()
        return max > local_max
    }

    /**
     * Removes every entry whose type yields an empty display name through the iterator, so the
     * traversal stays valid, and collects them into hiddenBeans, which is sorted by order id as it
     * grows; sort failures are swallowed.
     */
    private fun extractHidden(list: ArrayList<IndexBean>) {
        hiddenBeans.clear()
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val indexBean = iterator.next()
            if (TextUtils.isEmpty(StockSettingManager.getIndexDisplayName(indexBean.getType()))) {
                hiddenBeans.add(indexBean)
                iterator.remove()
            }
            if (hiddenBeans.size > 1) try {
                Collections.sort(hiddenBeans, IndexOrderComparator)
            } catch (ignored: Exception) { }
        }
    }

    /**
     * The placeholder is inserted after sorting, so it sits at index 0 whatever the order ids are;
     * an empty list leaves the current screen unchanged.
     */
    private fun showBeans(list: ArrayList<IndexBean>) {
        if (list.isEmpty()) return
        extractHidden(list)
        // If sorting throws, the list is still shown, unsorted.
        try { Collections.sort(list, IndexSortComparator) } catch (ex: Exception) { }
        beanList.clear()
        beanList.addAll(list)
        beanList.add(0, createPercentBean())
        adapter?.notifyDataSetChanged()
        updateResetButton()
    }

    /**
     * Works on a copy so the on-screen beans keep their ids. Every saved entry gets the same
     * timestamp and order ids 1..n, hidden entries last: visible A, B plus hidden H become A=1,
     * B=2, H=3. The list is then stored locally, sent remotely and set as the manager's current
     * list.
     */
    private fun saveBeans() {
        if (beanList.isEmpty()) return
        val saved = copyBeans(beanList)
        val percent = percentType
        for (indexBean in saved) if (percent == indexBean.getType()) {
            saved.remove(indexBean); break // 移除涨跌幅占位项
        }
        saved.addAll(hiddenBeans) // 添加隐藏项
        val stamp = System.currentTimeMillis()
        // If only the placeholder was on screen and nothing is hidden, the size is 0 and the range
        // 0..-1 runs no iterations.
        for (i in 0..saved.size - 1) {
            saved.get(i).setUpdateTime(stamp)
            saved.get(i).setOrderId(i + 1)
        }
        StockSettingManager.saveIndexListLocal(saved)
        StockSettingManager.saveIndexListRemote(saved)
        StockSettingManager.setIndexList(saved)
    }

    /**
     * Numbers by list position from 0, so the placeholder at index 0 gets 0 and the first real
     * entry gets 1.
     */
    private fun resetOrderIds(list: ArrayList<IndexBean>) {
        for (i in 0..list.size - 1) list.get(i).setOrderId(i)
    }

    /**
     * With no cached default, asks the server for the default type and the callback shows the
     * response directly; with a cached default, shows a copy and disables reset at once.
     */
    private fun resetToDefault() {
        val list = StockSettingManager.getDefaultIndexList()
        if (list == null || list.isEmpty()) {
            loadIndexes(defaultType)
        } else {
            showBeans(copyBeans(list))
            resetButton?.setTextColor(DisplayUtils.getAttrColor(R.attr.attr_turn_to_default, this))
            resetButton?.setEnabled(false)
        }
    }

    private fun copyBeans(original: ArrayList<IndexBean>): ArrayList<IndexBean> {
        val copy = ArrayList<IndexBean>()
        for (i in 0..original.size - 1) copy.add(original.get(i).copy())
        return copy
    }

    /**
     * Saving on every stop, not only on exit, keeps edits when the screen is merely backgrounded.
     */
    override protected fun onStop() {
        super.onStop()
        saveBeans()
    }

    // 未找到时返回 9999，调用方以越界判断
    private fun indexOfType(type: String): Int {
        for (i in 0..beanList.size - 1) if (beanList.get(i).getType() == type) return i
        return 9999
    }

    /**
     * The bound check rejects the not-found value; the flag is stored as 1 or 0.
     */
    private fun setIndexVisible(type: String, isOn: Boolean) {
        val i = indexOfType(type)
        if (i < beanList.size) {
            beanList.get(i).setOnOff(if (isOn) 1 else 0)
            updateResetButton()
        }
    }

    /**
     * Moves the tapped entry to index 1, just below the placeholder, shifting the entries in
     * between down by one: tapping position 4 in [P,A,B,C,D] gives [P,D,A,B,C] with ids 0..4.
     * Positions outside the list, such as RecyclerView.NO_POSITION (-1), are ignored.
     */
    private fun sendPageEvent(position: Int) {
        if (position < 0) return
        if (position >= beanList.size) return
        val topIndex = beanList.removeAt(position)
        beanList.add(1, topIndex)
        adapter?.notifyItemMoved(position, 1)
        resetOrderIds(beanList)
        updateResetButton()
    }

    /**
     * Called at each step of a drag, so a long drag is a series of swaps, each renumbering the
     * whole list.
     */
    private fun swapItems(aPosition: Int, bPosition: Int) {
        Collections.swap(beanList, aPosition, bPosition)
        adapter?.notifyItemMoved(aPosition, bPosition)
        resetOrderIds(beanList)
        updateResetButton()
    }

    public override fun onClick(view: View?) {
        if (view == null) return
        when (view.getId()) {
            R.id.action_reset -> {
                resetToDefault()
                return
            }
        }
    }

    /**
     * Allows vertical drag only and no swipe; dragging begins only through startDrag from the sort
     * handle.
     */
    inner class ItemTouchCallback: ItemTouchHelper.Callback() {

        public override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        public override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
        }

        public override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val sourceType = source.getItemViewType()
            val targetType = target.getItemViewType()
            if (sourceType != targetType) return false
            val srcPos = source.getAdapterPosition()
            val targetPos = target.getAdapterPosition()
            // Position 0 is the placeholder, so nothing may be dragged from it or dropped onto it,
            // which keeps it pinned at the top.
            if (srcPos == 0 || targetPos == 0) return false
            swapItems(srcPos, targetPos)
            return true
        }

        public override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }
    }

    /**
     * Reads beanList through getBeanList and inflates one row layout for every entry, including
     * the placeholder, whose controls are hidden at bind time.
     */
    inner class IndexAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        inner class ItemHolder: RecyclerView.ViewHolder {

            private var nameView: TextView? = null

            private var topView: ImageView? = null

            private var sortView: ImageView? = null

            private var switchView: SwitchButton? = null

            public constructor(itemView: View) : super(itemView) {
                nameView = itemView.findViewById<TextView>(R.id.item_name)
                topView = itemView.findViewById<ImageView>(R.id.item_top)
                sortView = itemView.findViewById<ImageView>(R.id.item_sort)
                switchView = itemView.findViewById<SwitchButton>(R.id.item_switch)
            }

            fun getNameView(): TextView? { return nameView }

            fun getTopView(): ImageView? { return topView }

            fun getSortView(): ImageView? { return sortView }

            fun getSwitchView(): SwitchButton? { return switchView }
        }

        public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createItemHolder(parent, viewType)
        }

        fun createItemHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val layoutInflater = LayoutInflater.from(parent.getContext())
            val view = layoutInflater.inflate(R.layout.stock_setting_index_setting_list_item, parent, false)
            return ItemHolder(view)
        }

        public override fun getItemCount(): Int {
            return getBeanList().size
        }

        public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindItemHolder(holder as ItemHolder, position)
        }

        /**
         * Listeners are set again on each bind because holders are recycled; the move-to-top
         * handler reads the adapter position at click time rather than the bound position, so it
         * follows the row after moves.
         */
        fun bindItemHolder(holder: ItemHolder, position: Int) {
            if (position >= itemCount) return
            val itemBean = getBeanList().get(position)
            holder.getNameView()?.setText(StockSettingManager.getIndexDisplayName(itemBean.getType()))
            // The switch shows as on only when the bean's flag is exactly 1.
            holder.getSwitchView()?.setCheckedImmediatelyNoEvent(itemBean.getOnOff() == 1)

            holder.getSortView()?.setOnTouchListener(object : View.OnTouchListener {

                public override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    val helper = getItemTouchHelper()
                    // Returning false passes the touch on; startDrag runs on every touch event the
                    // handle receives, not only on press.
                    helper?.startDrag(holder)
                    return false
                }
            })

            holder.getTopView()?.setOnClickListener(object : View.OnClickListener {

                public override fun onClick(v: View?) {
                    sendPageEvent(holder.getAdapterPosition())
                }
            })

            holder.getSwitchView()?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {

                public override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // itemBean is captured at bind time, so the toggle is applied by type lookup
                    // rather than by position.
                    setIndexVisible(itemBean.getType(), isChecked)
                }
            })

            // The placeholder row overrides the name and hides all three controls; the else branch
            // restores them because a recycled holder may last have shown the placeholder.
            if (percentType == itemBean.getType()) {
                holder.getNameView()?.setText("涨跌幅")
                holder.getTopView()?.setVisibility(View.GONE)
                holder.getSwitchView()?.setVisibility(View.GONE)
                holder.getSortView()?.setVisibility(View.GONE)
            } else {
                holder.getTopView()?.setVisibility(View.VISIBLE)
                holder.getSwitchView()?.setVisibility(View.VISIBLE)
                holder.getSortView()?.setVisibility(View.VISIBLE)
            }
    	}
    }

    /**
     * Only the type is set; saveBeans recognises and drops the placeholder by that type.
     */
    private fun createPercentBean(): IndexBean {
        val bean = IndexBean()
        bean.setType(percentType)
        return bean
    }

    /**
     * Orders ascending by order id, by subtracting the two ids.
     */
    private object IndexSortComparator: Comparator<IndexBean> {

        public override fun compare(o1: IndexBean, o2: IndexBean): Int {
            return compareOrderId(o1, o2)
        }

        fun compareOrderId(o1: IndexBean, o2: IndexBean): Int {
            return o1.getOrderId() - o2.getOrderId()
        }
    }

    /**
     * Same ascending order-id ordering, applied to the hidden entries.
     */
    private object IndexOrderComparator: Comparator<IndexBean> {

        public override fun compare(o1: IndexBean, o2: IndexBean): Int {
            return compareOrderId(o1, o2)
        }

        fun compareOrderId(o1: IndexBean, o2: IndexBean): Int {
            return o1.getOrderId() - o2.getOrderId()
        }
    }

    /**
     * In night mode it sets the night theme instead of running the base setup; otherwise it defers
     * to the base class.
     */
    override fun initAppRouter() {
        val engine = AppEngine.getInstance()
        if (engine.isNightMode()) setTheme(R.style.SNB_Theme_Night) else super.initAppRouter()
    }
}
