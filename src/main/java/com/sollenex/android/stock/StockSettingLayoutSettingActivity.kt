/*
 * Shows two switches that decide whether an index entry appears at the top or as a bottom bar, and
 * saves the choice when the screen closes. At startup the stored list is read into localBeanList,
 * and then loadIndexes asks the server for a list or picks a fallback. Every path ends in
 * updateSwitches, which fills beanList and sets the switches and the preview image. Tapping a
 * switch changes only the views. saveIndexes writes the switch states back into beanList's items
 * in onDestroy, before a tracking event is sent.
 */
package com.sollenex.android.stock

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.widget.SwitchButton
import com.sollenex.android.commonui.base.ResourceUtils
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.cache.StockSettingManager
import com.sollenex.android.stock.model.IndexBean
import com.sollenex.gear.account.SNBAccountManager
import com.sollenex.temp.AppBaseActivity
import pl.droidsonroids.gif.GifImageView

class StockSettingLayoutSettingActivity : AppBaseActivity(), View.OnClickListener  {

    private var indexTopText: TextView? = null
    private var switchTop: SwitchButton? = null
    private var bottomLayout: RelativeLayout? = null
    private var indexBottomText: TextView? = null
    private var switchBottom: SwitchButton? = null
    private var displayPic: GifImageView? = null
    /**
     * Passing this value to loadIndexes makes onIndexesLoaded apply any non-empty server list
     * without comparing it with the local one.
     */
    val defaultType = "default"
    /**
     * Holds the list last applied to the switches; while it is empty, fallbacks may still replace
     * it and saveIndexes skips saving.
     */
    var beanList = ArrayList<IndexBean>()
        private set
    /**
     * Snapshot from StockSettingManager taken at startup; it is applied through copyBeanList, so
     * beanList never shares this list object.
     */
    private var localBeanList = ArrayList<IndexBean>()
    /**
     * Reused buffer for a server response that still has to be compared with localBeanList; it is
     * cleared on each use.
     */
    private var pendingBeanList = ArrayList<IndexBean>()

    /**
     * This starting text is what onDestroy reports when saveIndexes returns early because beanList
     * is empty.
     */
    private var stateText: String? = "顶部信息入口打开"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_setting_layout_setting)
        initViews()
        loadLocalIndexes()
        // Must run after loadLocalIndexes, because both the fallback and the comparison of the
        // server list read localBeanList.
        loadIndexes("")
    }

    private fun initViews() {
        setTitle("页面布局")
        indexTopText = findViewById<TextView>(R.id.layout_index_top)
        switchTop = findViewById(R.id.item_switch_top)
        bottomLayout = findViewById(R.id.layout_bottom)
        indexBottomText = findViewById<TextView>(R.id.layout_index_bottom)
        switchBottom = findViewById(R.id.item_switch_bottom)
        displayPic = findViewById(R.id.display_pic)
        switchTop?.setOnClickListener(this)
        switchBottom?.setOnClickListener(this)
    }

    private fun loadIndexes(type: String) {
        // Logged-out users with no explicit type skip the network and use the local or default
        // list; every other call fetches remotely.
        if (!SNBAccountManager.getInstance().isLoggedIn && "" == type) {
            applyDefaultIndexes()
            return
        }
        ApiManager.getHttpClient().fetchIndexes(
            type,
            object : HttpCallback<ArrayList<IndexBean>>() {
                override fun onSuccess(indexBeanList: ArrayList<IndexBean>?) {
                    onIndexesLoaded(indexBeanList, defaultType == type)
                }

                // Falls back only if nothing has been applied yet, so a failed request never
                // replaces switches that are already set.
                override fun onFailure(e: SNBFClientException?) {
                    ToastUtils.showError(e)
                    if (beanList.isEmpty()) {
                        applyDefaultIndexes()
                    }
                }
            }
        )
    }

    private fun applyDefaultIndexes() {
        // Example: with 2 stored items and nothing applied, copies of the stored items are used;
        // once beanList holds items, the defaults are used instead.
        val indexBeanList = if (localBeanList.isNotEmpty() && beanList.isEmpty()) {
            localBeanList
        } else {
            StockSettingManager.getDefaultLayoutList()
        }
        if (indexBeanList != null && indexBeanList.size > 0) {
            updateSwitches(copyBeanList(indexBeanList))
        }
    }

    private fun copyBeanList(source: ArrayList<IndexBean>): ArrayList<IndexBean> {
        val target = ArrayList<IndexBean>()
        for (i in 0 until source.size){

            var indexBean = source[i]
            target.add(indexBean.copy())
        }
        return target
    }

    private fun onIndexesLoaded(indexBeanList: ArrayList<IndexBean>?, isDefaultSaveRequest: Boolean) {
        // A null or empty response keeps the current state and falls back only when nothing is
        // shown.
        if (indexBeanList == null || indexBeanList!!.isEmpty()) {
            if (beanList.isEmpty()) {
                applyDefaultIndexes()
            }
            return
        }
        // Example: a server list of 3 items against 2 stored items is applied directly, without
        // checking times.
        if (isDefaultSaveRequest || indexBeanList!!.size > localBeanList.size) {
            updateSwitches(indexBeanList!!)
            return
        }
        pendingBeanList.clear()
        pendingBeanList.addAll(indexBeanList!!)
        // Use the remote list only if it was updated after the locally saved one
        if (!localBeanList.isEmpty()) {
            if (hasNewerUpdate(pendingBeanList, localBeanList)) {
                updateSwitches(pendingBeanList)
            } else {
                updateSwitches(copyBeanList(localBeanList))
            }
        } else {
            updateSwitches(pendingBeanList)
        }
    }

    private fun updateSwitches(indexBeanList: ArrayList<IndexBean>) {
        // Ignoring an empty list keeps beanList from being cleared to nothing.
        if (indexBeanList.isEmpty()) return
        beanList.clear()
        beanList.addAll(indexBeanList)

        // A top item with onOff 0 leaves the top switch as it is. A later top item that is on runs
        // updateTopLayout, which unchecks the bottom switch and so overrides a bottom item that
        // came earlier.
        for (bean in indexBeanList) {
            if(bean!!.type== "index_top" && bean.onOff == 1){
                switchTop?.isChecked = bean.onOff == 1
                updateTopLayout()
            }
            if(bean.type == "index_bottom"){
                if(switchBottom != null){
                    switchBottom!!.isChecked = bean.onOff == 1
                }
                updateBottomIcon()
            }
        }
    }

    private fun hasNewerUpdate(
        indexBeanList: ArrayList<IndexBean>,
        localIndexBeanList: ArrayList<IndexBean>
    ): Boolean {
        // Each total is the largest updateTime in its list, starting at 0, so an empty list counts
        // as 0. Example: server maximum 1700 and local 1650 gives true, while equal maxima give
        // false and keep the local list.
        var updateTime = 0L
        var localUpdateTime = 0L
        for (indexBean in indexBeanList) {
            if (updateTime < indexBean!!.updateTime) {
                updateTime = indexBean.updateTime!!
            }
        }
        for (localIndexBean in localIndexBeanList) {
            if (localUpdateTime < localIndexBean!!.updateTime) {
                localUpdateTime = localIndexBean.updateTime!!
            }
        }
        return updateTime > localUpdateTime
    }

    private fun loadLocalIndexes() {
        val indexBeanList = StockSettingManager.getLayoutList()
        if (indexBeanList != null && !indexBeanList.isEmpty()) {
            localBeanList.clear()
            localBeanList.addAll(indexBeanList)
        }
    }

    /**
     * Clicks only refresh the views; the list is written in saveIndexes when the activity is
     * destroyed.
     */
    private fun onBottomSwitchClicked() {
        updateBottomIcon()
    }

    private fun onTopSwitchClicked() {
        updateTopLayout()
    }

    private fun updateBottomIcon() {
        // While the top switch is on, the preview keeps the top image whatever the bottom switch
        // says.
        if (switchTop!!.isChecked()) {
            return
        }
        if (switchBottom!!.isChecked) {
            displayPic?.setImageDrawable(
                ResourceUtils.getThemeDrawable(
                    R.attr.attr_icon_index_on_bottom,
                    this
                )
            )
        } else {
            displayPic?.setImageDrawable(
                ResourceUtils.getThemeDrawable(
                    R.attr.attr_icon_index_none,
                    this
                )
            )
        }
    }

    private fun updateTopLayout() {
        // Turning the top switch on hides the bottom row and unchecks the bottom switch; turning
        // it off shows the row and always checks the bottom switch again.
        if (switchTop!!.isChecked()) {
            bottomLayout?.visibility = View.GONE
            switchBottom?.isChecked = false
            displayPic?.setImageDrawable(
                ResourceUtils.getThemeDrawable(
                    R.attr.attr_icon_index_on_top,
                    this
                )
            )
        } else {
            bottomLayout?.visibility = View.VISIBLE
            switchBottom?.isChecked = true
            displayPic?.setImageDrawable(
                ResourceUtils.getThemeDrawable(
                    R.attr.attr_icon_index_on_bottom,
                    this
                )
            )
        }
    }

    private fun saveIndexes() {
        // With nothing applied there is nothing to save, and stateText keeps its earlier value.
        if (beanList.isEmpty()) {
            return
        }
        for (bean in beanList) {
            if(bean!!.type== "index_top"){
                bean.onOff = if(switchTop!!.isChecked == true) 1 else 0
                // When the top switch is off the text stays as it was. The bottom item's branch
                // always assigns, so with both items present the text set by the later item is the
                // one reported.
                stateText = if(switchTop!!.isChecked == true) "顶部信息入口打开" else stateText
            }
            if(bean!!.type == "index_bottom"){
                bean.onOff = if(switchBottom!!.isChecked == true) 1 else 0
                stateText = if (switchBottom!!.isChecked == true) "顶部信息入口关闭&底部指数条打开" else "顶部信息入口关闭&底部指数条关闭"
            }
        }
        // Every item gets the same timestamp, and orderId is set to its list position, so this
        // save counts as newer than any earlier list in hasNewerUpdate.
        val currentTime = System.currentTimeMillis()
        for (i in 0 until beanList.size) {
            beanList.get(i).updateTime = currentTime
            beanList.get(i).orderId = i
        }
        // The same list object is passed to the local save, the remote save and the in-memory
        // cache, in that order.
        StockSettingManager.saveLayoutListLocal(beanList)
        StockSettingManager.saveLayoutListRemote(beanList)
        StockSettingManager.setLayoutList(beanList)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.item_switch_top -> onTopSwitchClicked()
            R.id.item_switch_bottom -> onBottomSwitchClicked()
        }
    }

    override fun initAppRouter() {
        // Night mode sets the night theme in place of the base class's setup.
        if (AppEngine.getInstance().isNightMode) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            super.initAppRouter()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // saveIndexes runs before the event is built because it sets the stateText that the event
        // reports.
        saveIndexes()
        val event = TrackEvent(1204, 5)
        event.put("state", stateText)
        EventTracker.track(event)
    }
}
