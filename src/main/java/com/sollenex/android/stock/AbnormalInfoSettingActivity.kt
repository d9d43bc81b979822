/*
 * Shows a settings screen where the user turns individual alert items on and off, plus two special
 * toggles kept above the list. onCreate wires the views, reads whether system notifications are
 * allowed, then loads items from AbnormalInfoSettings (current, else defaults) and, for a
 * logged-in account, asks the server for its list, showing whichever list carries the newer
 * updateTime. Items of type "dynamic_switch" and "notice" are taken out of the shown list and
 * drive notificationSwitch and redSpotSwitch; the rest fill the RecyclerView with a trailing
 * footer row. Every toggle edits the beans in place through onSwitchChanged, and onStop stamps and
 * stores them all.
 */
package com.sollenex.android.stock

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NotificationManagerCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.common.widget.SwitchButton
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.cache.AbnormalInfoSettings
import com.sollenex.android.stock.model.ItemSwitchBean
import com.sollenex.android.stock.ui.DividerDecorations
import com.sollenex.gear.account.SNBAccountManager
import com.sollenex.temp.AppBaseActivity

class AbnormalInfoSettingActivity : AppBaseActivity() {
    private var notificationSwitch: SwitchButton? = null
    private var redSpotSwitch: SwitchButton? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: BeanAdapter? = null
    /**
     * Bean behind notificationSwitch, split out of the loaded list by splitSwitchBeans; stays null
     * when the list has no "dynamic_switch" item.
     */
    private var dynamicSwitchBean: ItemSwitchBean? = null
    private var noticeBean: ItemSwitchBean? = null
    /**
     * Null until refreshNotificationState first reads the system setting; splitSwitchBeans only
     * syncs notificationSwitch once this is known.
     */
    private var notificationEnabled: Boolean? = null
    /**
     * Rows shown in the RecyclerView. It refers to the list passed to displayBeans, so that list
     * itself loses its two switch beans when they are split out.
     */
    private var beanList: ArrayList<ItemSwitchBean> = ArrayList()
    /**
     * Locally stored items, filled once by initBeanList and used as the fallback whenever the
     * server gives nothing.
     */
    private var defaultBeanList: ArrayList<ItemSwitchBean> = ArrayList()
    private var remoteBeanList: ArrayList<ItemSwitchBean> = ArrayList()
    private val settingsRequestCode: Int = 1

    inner class BeanAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var itemViewType: Int = 0
        private val footerViewType: Int = 1

        /**
         * Casts every holder to ItemViewHolder, which holds because createItemViewHolder builds
         * that type for both the item and footer layouts.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindItemView(holder as ItemViewHolder, position)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createItemViewHolder(parent, viewType)

        fun createItemViewHolder(parent: ViewGroup, i: Int): ItemViewHolder {
            if (i == footerViewType) {
                return ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.abnormal_info_setting_list_foot, parent, false))
            }
            return ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.abnormal_info_setting_list_item, parent, false))
        }

        // The last position is the footer
        override fun getItemViewType(position: Int) = if(position == itemCount - 1) footerViewType else itemViewType

        /**
         * The footer is only added when there are items: 3 beans give 4 rows, with position 3 as
         * the footer, while 0 beans give 0 rows and no footer.
         */
        override fun getItemCount() = if(beanList.isEmpty()) 0 else beanList.size + 1

        fun bindItemView(holder: ItemViewHolder, index: Int) {
            // The footer position equals beanList.size, so it fails this check and is left
            // unbound.
            if (index < beanList!!.size) {
                val bean: ItemSwitchBean = beanList!!.get(index)
                if (holder.nameView != null) {
                    holder.nameView!!.setText(bean.name)
                }
                if (holder.switchView != null) {
                    holder.switchView!!.setCheckedImmediatelyNoEvent(bean.onOff == 1)
                    // The listener is replaced on every bind, so a recycled row reports the type
                    // of the bean it now shows, not the one it showed before.
                    holder.switchView!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) = onSwitchChanged(bean.type, isChecked)
                    })
                }
            }
        }

        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * These stay null when the inflated layout lacks the id, which is why bindItemView
             * checks them before use.
             */
            var nameView: TextView? = null
                private set
            var switchView: SwitchButton? = null
                private set

            init {
                this.nameView = itemView.findViewById<TextView>(R.id.item_name)
                this.switchView = itemView.findViewById<SwitchButton>(R.id.item_switch)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_abnormal_info_setting)
        initCustomTitle()
        // Runs before initBeanList so that notificationEnabled is already set when
        // splitSwitchBeans syncs the dynamic switch.
        refreshNotificationState()
        initBeanList()
    }

    private fun initCustomTitle() {
        setTitle("异动设置")
        this.adapter = BeanAdapter()
        this.recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        this.recyclerView?.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
        this.recyclerView?.addItemDecoration(DividerDecorations.createDivider(this, DisplayUtils.toPx(16.0f).toInt()))
        this.notificationSwitch = findViewById<SwitchButton>(R.id.notification_switch)
        this.redSpotSwitch = findViewById<SwitchButton>(R.id.red_spot_switch)
        this.recyclerView?.setAdapter(adapter)
        this.notificationSwitch?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) = onSwitchChanged("dynamic_switch", isChecked)
        })
        this.redSpotSwitch?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) = onSwitchChanged("notice", isChecked)
        })
    }

    private fun initBeanList() {
        // Only filled on the first call, so calling this again does not append the local items
        // twice.
        if (defaultBeanList!!.isEmpty()) {
            defaultBeanList!!.addAll(loadLocalBeans())
        }
        if (!SNBAccountManager.getInstance().isLoggedIn()) {
            displayBeans(defaultBeanList)
        } else {
            // A logged-in account waits for the server; the local list is shown only if that
            // request fails or comes back empty.
            requestRemoteBeans()
        }
    }

    private fun loadLocalBeans(): ArrayList<ItemSwitchBean> {
        var local = AbnormalInfoSettings.getCurrentItems()
        // A null or empty current list falls back to the default items.
        if (local == null || local.isEmpty()) {
            local = AbnormalInfoSettings.getDefaultItems()
        }
        return local
    }

    private fun requestRemoteBeans() {
        ApiManager.getHttpClient().requestSettingList("", "dynamic", object : HttpCallback<ArrayList<ItemSwitchBean>>() {
            override fun onSuccess(item: ArrayList<ItemSwitchBean>?) {
                if (item != null && !item!!.isEmpty()) {
                    setPendingBeans(item)
                } else if (beanList!!.isEmpty()) {
                    displayBeans(defaultBeanList)
                }
            }

            override fun onFailure(e: SNBFClientException?) {
                if (beanList!!.isEmpty()) {
                    displayBeans(defaultBeanList)
                }
            }
        })
    }

    private fun setPendingBeans(items: ArrayList<ItemSwitchBean>) {
        remoteBeanList = items
        // The server list wins only when strictly newer: a remote max of 200 against a local max
        // of 150 shows the remote list, while equal times keep the local one.
        if (hasNewerUpdate(remoteBeanList, defaultBeanList)) {
            displayBeans(remoteBeanList)
        } else {
            displayBeans(defaultBeanList)
        }
    }

    // True when the latest update time in aBeans is later than the one in bBeans
    private fun hasNewerUpdate(aBeans: ArrayList<ItemSwitchBean>?, bBeans: ArrayList<ItemSwitchBean>?): Boolean {
        // Each side's value is its largest updateTime, starting from 0, so an empty list counts as
        // 0 and can never be newer.
        var b: Long = 0
        var a: Long = 0
        val aIterator: Iterator<ItemSwitchBean> = aBeans!!.iterator()
        while (aIterator!!.hasNext()) {
            val bean: ItemSwitchBean = aIterator!!.next()
            if (a < bean!!.updateTime) {
                a = bean!!.updateTime
            }
        }
        val bIterator: Iterator<ItemSwitchBean> = bBeans!!.iterator()
        while (bIterator!!.hasNext()) {
            val bean: ItemSwitchBean = bIterator!!.next()
            if (b < bean!!.updateTime) {
                b = bean!!.updateTime
            }
        }
        return a > b
    }

    private fun displayBeans(items: ArrayList<ItemSwitchBean>) {
        // An empty list is ignored, so beanList and the switches keep what they had.
        if (items != null && !items!!.isEmpty()) {
            this.beanList = items
            splitSwitchBeans()
            adapter?.notifyDataSetChanged()
        }
    }

    private fun splitSwitchBeans() {
        val iterator: MutableIterator<ItemSwitchBean> = beanList!!.iterator()
        while (iterator!!.hasNext()) {
            val b: ItemSwitchBean = iterator!!.next()
            if ("dynamic_switch" == b!!.type) {
                dynamicSwitchBean = b
                // Removed through the iterator so the loop can keep walking the same list while
                // the switch beans leave the rows.
                iterator!!.remove()
                if (notificationEnabled != null) {
                    syncDynamicSwitch()
                }
            } else if ("notice" == b!!.type) {
                noticeBean = b
                iterator!!.remove()
                redSpotSwitch?.setCheckedImmediately(noticeBean?.onOff == 1)
            }
        }
    }

    /**
     * Order of precedence: notifications turned off in the system always force the switch off;
     * otherwise the bean's onOff decides, and with no bean the switch shows on.
     */
    private fun syncDynamicSwitch() {
        if (notificationEnabled == false) {
            notificationSwitch?.setCheckedImmediatelyNoEvent(false)
        } else if (dynamicSwitchBean != null) {
            notificationSwitch?.setCheckedImmediatelyNoEvent(dynamicSwitchBean!!.onOff == 1)
        } else {
            notificationSwitch?.setCheckedImmediatelyNoEvent(true)
        }
    }

    private fun refreshNotificationState() {
        notificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        // Called both at start-up and on return from the system settings screen, so the switch
        // follows any permission change made there.
        if (notificationEnabled != null && !notificationEnabled!!) {
            notificationSwitch?.setCheckedImmediatelyNoEvent(false)
        } else if (dynamicSwitchBean != null) {
            syncDynamicSwitch()
        }
    }

    private fun showNotificationDialog() {
        MaterialDialog.Builder(this).content("未开启系统通知权限，请前往系统设置中开启。").cancelable(false).positiveText("去开启").onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
            dialog!!.dismiss()
            openNotificationSettings()
        }).negativeText("暂不").show()
    }

    private fun openNotificationSettings() {
        // API 26 and up pass the package in the platform extra, API 21 to 25 pass package and uid,
        // and 19 or lower opens the app details page; API 20 matches no branch and nothing opens.
        if (Build.VERSION.SDK_INT >= 26) {
            val intent: Intent = Intent()
            intent!!.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
            intent!!.putExtra("android.provider.extra.APP_PACKAGE", getPackageName())
            startActivityForResult(intent, settingsRequestCode)
        } else if (Build.VERSION.SDK_INT >= 21) {
            val intent: Intent = Intent()
            intent!!.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
            intent!!.putExtra("app_package", getPackageName())
            intent!!.putExtra("app_uid", getApplicationInfo().uid)
            startActivityForResult(intent, settingsRequestCode)
        } else if (Build.VERSION.SDK_INT <= 19) {
            val intent: Intent = Intent()
            intent!!.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent!!.addCategory("android.intent.category.DEFAULT")
            intent!!.setData(Uri.parse("package:" + getPackageName()))
            startActivityForResult(intent, settingsRequestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == settingsRequestCode) {
            // Re-reads the permission whatever resultCode the settings screen returns, since the
            // user may have changed it there.
            refreshNotificationState()
        }
    }

    private fun saveBeans() {
        // With nothing loaded nothing is written, so an empty screen never overwrites stored
        // items.
        if (!beanList.isEmpty()) {
            // The switch beans are stored together with the list items, but not shown in the list
            val items: ArrayList<ItemSwitchBean> = ArrayList(beanList)
            if (noticeBean != null) {
                // Both inserts go to index 0, so the stored order is the dynamic bean, then the
                // notice bean, then the list rows.
                items.add(0, noticeBean!!)
            }
            if (dynamicSwitchBean != null) {
                items.add(0, dynamicSwitchBean!!)
            }
            // All beans share one timestamp; the list copy holds the same bean objects, so
            // beanList's beans are stamped too, and a later server list is only shown if its
            // newest updateTime is past this moment.
            val time: Long = System.currentTimeMillis()
            val iterator: Iterator<ItemSwitchBean> = items.iterator()
            while (iterator!!.hasNext()) {
                iterator!!.next().updateTime = time
            }
            // The current items get a list built from each bean's copy(), while saveItems and
            // cacheItems receive the stamped list itself.
            AbnormalInfoSettings.setCurrentItems(copyBeans(items))
            AbnormalInfoSettings.saveItems(items)
            AbnormalInfoSettings.cacheItems(items)
        }
    }

    private fun copyBeans(items: ArrayList<ItemSwitchBean>?): ArrayList<ItemSwitchBean> {
        val copies: ArrayList<ItemSwitchBean> = ArrayList<ItemSwitchBean>()
        val iterator: Iterator<ItemSwitchBean> = items!!.iterator()
        while (iterator!!.hasNext()) {
            copies.add(iterator!!.next().copy())
        }
        return copies
    }

    private fun onSwitchChanged(type: String, isChecked: Boolean) {
        if ("dynamic_switch" == type) {
            // Turning the dynamic switch on while system notifications are off is undone at once
            // and the permission dialog is shown; the bean keeps its old value.
            if (notificationEnabled == false && isChecked) {
                notificationSwitch?.setCheckedImmediatelyNoEvent(false)
                showNotificationDialog()
            } else if (dynamicSwitchBean != null) {
                dynamicSwitchBean!!.onOff = if (isChecked) 1 else 0
            }
        } else if ("notice" == type) {
            if (noticeBean != null) {
                noticeBean!!.onOff = if (isChecked) 1 else 0
            }
        } else {
            // Other types are found by their first matching type in beanList; a type not found
            // yields -1 and the change is dropped.
            val index: Int = indexOfType(type)
            if (index >= 0 && index < beanList!!.size) {
                beanList!!.get(index).onOff = if (isChecked) 1 else 0
            }
        }
    }

    private fun indexOfType(type: String): Int {
        val length: Int = beanList!!.size
        var i: Int = 0
        while (i < length) {
            if (beanList!!.get(i).type == type) {
                return i
            }
            i++
        }
        return -1
    }

    override fun onStop() {
        super.onStop()
        // Saving in onStop stores the edits whenever the screen leaves view, not only when it is
        // closed.
        saveBeans()
    }

    override fun initAppRouter() {
        // In night mode the night theme is set in place of calling super, so the base setup in
        // super.initAppRouter is skipped then.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            super.initAppRouter()
        }
    }
}
