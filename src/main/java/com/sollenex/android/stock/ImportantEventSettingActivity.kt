/*
 * Shows and edits the on/off settings for important-event alerts, loaded from local storage and,
 * for signed-in users, from the server. The beans of type event_switch and notice drive two header
 * switches and are kept apart from the other beans, which a RecyclerView lists with a footer row
 * after them. Views and listeners are set up before any data arrives, and the notification
 * permission is read before beans are split out, so the event switch can be forced off when
 * notifications are disabled. Each toggle changes the bean objects in place, and onStop stamps,
 * stores and uploads the whole set.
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
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.common.widget.SwitchButton
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.cache.ImportantEventManager
import com.sollenex.android.stock.model.ItemSwitchBean
import com.sollenex.android.stock.ui.DividerDecorations
import com.sollenex.gear.account.AccountManager
import com.sollenex.temp.AppBaseActivity

class ImportantEventSettingActivity : AppBaseActivity() {
    private var notificationSwitch: SwitchButton? = null
    private var redSpotSwitch: SwitchButton? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: SettingAdapter? = null

    /**
     * Header beans taken out of the list by splitSwitchBeans; each stays null until a shown list
     * contains that type, and until then its header toggle changes nothing.
     */
    private var eventBean: ItemSwitchBean? = null
    private var noticeBean: ItemSwitchBean? = null
    /**
     * Result of the system notification check; null only before refreshNotificationState first
     * runs.
     */
    private var notificationEnabled: Boolean? = null

    /**
     * The list the adapter shows; after showBeans it is the same list object that was passed in,
     * minus the two header beans.
     */
    private var beanList: ArrayList<ItemSwitchBean> = ArrayList()
    /**
     * Settings read from local storage, or the defaults, filled once for the life of the activity.
     */
    private var cachedBeans: ArrayList<ItemSwitchBean> = ArrayList()
    /**
     * Last non-empty server response.
     */
    private var pendingBeans: ArrayList<ItemSwitchBean> = ArrayList()
    /**
     * Tags the settings-screen launch so onActivityResult knows to check the permission again.
     */
    private val requestCode: Int = 1

    /**
     * The permission is read before loadBeans, so splitSwitchBeans finds notificationEnabled set
     * and can apply the event switch as soon as beans are shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_important_event_setting)
        this.initCustomTitle()
        this.refreshNotificationState()
        this.loadBeans()
    }

    private fun initCustomTitle() {
        this.setTitle("大事设置")
        this.adapter = SettingAdapter()

        this.recyclerView = this.findViewById(R.id.recycler_view) as RecyclerView?
        this.recyclerView?.layoutManager = LinearLayoutManager(this)
        this.recyclerView?.addItemDecoration(DividerDecorations.createDivider(this, DisplayUtils.dp2px(16.0f).toInt()))
        this.notificationSwitch = this.findViewById(R.id.notification_switch) as SwitchButton?
        this.redSpotSwitch = this.findViewById(R.id.red_spot_switch) as SwitchButton?
        this.recyclerView?.adapter = this.adapter

        // Header switches go through setBeanOnOff with the same type strings that the beans carry.
        this.notificationSwitch?.setOnCheckedChangeListener { _, isChecked ->
            setBeanOnOff("event_switch", isChecked)
        }
        this.redSpotSwitch?.setOnCheckedChangeListener { _, isChecked ->
            setBeanOnOff("notice", isChecked)
        }
    }

    /**
     * Guests see only local settings; for others the local copy is held ready as a fallback while
     * the server is asked.
     */
    private fun loadBeans() {
        if (this.cachedBeans.isEmpty()) {
            this.cachedBeans.addAll(this.loadLocalBeans())
        }
        val accountManager = AccountManager.getInstance()
        if (accountManager.isGuest()) {
            this.showBeans(this.cachedBeans)
        } else {
            this.loadRemoteBeans()
        }
    }

    private fun loadLocalBeans(): ArrayList<ItemSwitchBean> {
        val localBeans = ImportantEventManager.getSettings()
        if (localBeans == null || localBeans.isEmpty()) {
            return ImportantEventManager.getDefaultSettings()
        }
        return localBeans
    }

    /**
     * An empty or failed response falls back to the cached list only if nothing has been shown
     * yet, so a list already on screen is not replaced by it.
     */
    private fun loadRemoteBeans() {
        ApiManager.getHttpClient().fetchSwitchSettings("", "event", object : HttpCallback<ArrayList<ItemSwitchBean>>() {
            override fun onResponse(items: ArrayList<ItemSwitchBean>?) {
                if (items == null || items.isEmpty()) {
                    if (beanList.isEmpty()) {
                        showBeans(cachedBeans)
                    }
                    return
                }
                onBeansLoaded(items)
            }

            override fun onErrorResponse(error: SNBFClientException?) {
                if (beanList.isEmpty()) {
                    showBeans(cachedBeans)
                }
            }
        })
    }

    /**
     * Server data is shown only when it is strictly newer; on a tie the local list is kept.
     */
    private fun onBeansLoaded(beans: ArrayList<ItemSwitchBean>) {
        this.pendingBeans = beans
        if (hasNewerUpdate(this.pendingBeans, this.cachedBeans)) {
            showBeans(this.pendingBeans)
        } else {
            showBeans(this.cachedBeans)
        }
    }

    /**
     * Compares the largest updateTime in each list. Example: server times {5, 9} against local {7}
     * gives 9 > 7, so true; an empty list counts as 0, so it loses to any positive time.
     */
    private fun hasNewerUpdate(otherBeans: ArrayList<ItemSwitchBean>,
                               currentBeans: ArrayList<ItemSwitchBean>): Boolean {
        var latestUpdateTime: Long = 0
        var oldestUpdateTime: Long = 0
        for (bean in otherBeans) {
            if (oldestUpdateTime < bean.updateTime) {
                oldestUpdateTime = bean.updateTime
            }
        }
        for (bean in currentBeans) {
            if (latestUpdateTime < bean.updateTime) {
                latestUpdateTime = bean.updateTime
            }
        }
        return oldestUpdateTime > latestUpdateTime
    }

    /**
     * An empty list is ignored, and whatever is already shown stays.
     */
    private fun showBeans(beans: ArrayList<ItemSwitchBean>) {
        if (beans.isEmpty()) return
        this.beanList = beans
        this.splitSwitchBeans()
        this.adapter?.notifyDataSetChanged()
    }

    /**
     * Removing through the iterator also takes the header beans out of the list that was passed to
     * showBeans; if a type appears twice, the later bean replaces the earlier one.
     */
    private fun splitSwitchBeans() {
        val iterator = this.beanList.iterator()
        while (iterator.hasNext()) {
            val bean = iterator.next()
            if (bean.type == "event_switch") {
                this.eventBean = bean
                iterator.remove()
                if (this.notificationEnabled != null) {
                    this.applyEventSwitch()
                }
            } else if (bean.type == "notice") {
                this.noticeBean = bean
                iterator.remove()
                this.redSpotSwitch?.setCheckedImmediately(this.noticeBean?.onOff == 1)
            }
        }
    }

    /**
     * Disabled notifications override the stored value, and with no bean the switch shows on.
     * Example: enabled with onOff 0 gives off; disabled with onOff 1 also gives off.
     */
    private fun applyEventSwitch() {
        if (this.notificationEnabled == false) {
            this.notificationSwitch?.setCheckedImmediatelyNoEvent(false)
        } else if (this.eventBean != null) {
            this.notificationSwitch?.setCheckedImmediatelyNoEvent(this.eventBean?.onOff == 1)
        } else {
            this.notificationSwitch?.setCheckedImmediatelyNoEvent(true)
        }
    }

    /**
     * Also runs after the user returns from system settings; before any event bean exists, only
     * the disabled case changes the switch.
     */
    private fun refreshNotificationState() {
        this.notificationEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        if (this.notificationEnabled == null || this.notificationEnabled!!) {
            if (this.eventBean != null) {
                this.applyEventSwitch()
            }
        } else {
            this.notificationSwitch?.setCheckedImmediatelyNoEvent(false)
        }
    }

    private fun showPermissionDialog() {
        MaterialDialog.Builder(this)
                .content("未开启系统通知权限，请前往系统设置中开启。")
                .cancelable(false)
                .positiveText("去开启")
                .onPositive(MaterialDialog.SingleButtonCallback { dialog, _ ->
                    dialog.dismiss()
                    openNotificationSettings()
                })
                .negativeText("暂不").show()
    }

    /**
     * Picks the settings screen by API level, and each branch starts it for a result so the
     * permission is checked again on return.
     */
    private fun openNotificationSettings() {
        if (Build.VERSION.SDK_INT >= 26) {
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", this.packageName)
            this.startActivityForResult(intent, this.requestCode)
        } else if (Build.VERSION.SDK_INT >= 21) {
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", this.packageName)
            intent.putExtra("app_uid", this.applicationInfo.uid)
            this.startActivityForResult(intent, this.requestCode)
        } else if (Build.VERSION.SDK_INT <= 19) {
            val intent = Intent()
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.addCategory("android.intent.category.DEFAULT")
            intent.data = Uri.parse("package:" + this.packageName)
            this.startActivityForResult(intent, this.requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            this.refreshNotificationState()
        }
    }

    /**
     * Nothing is saved when no list has been shown.
     */
    private fun saveBeans() {
        if (this.beanList.isEmpty()) return
        // the two header switches are saved along with the list but stay out of the displayed list
        val saveList = ArrayList<ItemSwitchBean>(this.beanList)
        // Inserting the notice bean at index 0 and then the event bean at index 0 leaves the order
        // event, notice, then the list items.
        if (this.noticeBean != null) {
            saveList.add(0, this.noticeBean!!)
        }
        if (this.eventBean != null) {
            saveList.add(0, this.eventBean!!)
        }
        // Every bean, header ones included, gets the same timestamp, so on the next load the local
        // set counts as newer than server data with an earlier time.
        val updateTime = System.currentTimeMillis()
        for (i in saveList.indices) {
            saveList[i].setUpdateTime(updateTime)
        }
        // The in-memory manager gets a list built from each bean's copy(), while storage and
        // upload get the beans this screen keeps editing.
        val copyList = this.copyBeans(saveList)
        ImportantEventManager.updateSettings(copyList)
        ImportantEventManager.saveSettings(saveList)
        ImportantEventManager.uploadSettings(saveList)
    }

    private fun copyBeans(originList: ArrayList<ItemSwitchBean>): ArrayList<ItemSwitchBean> {
        val copy = ArrayList<ItemSwitchBean>()
        for (bean in originList) {
            copy.add(bean.copy())
        }
        return copy
    }

    /**
     * Maps the switch state to onOff 1 or 0 and writes it into the matching bean.
     */
    private fun setBeanOnOff(type: String, isChecked: Boolean) {
        val onOff = if (isChecked) 1 else 0

        if ("event_switch" == type) {
            // Turning the event switch on without notification permission is undone and the
            // permission dialog is shown instead, and the bean keeps its old value.
            if (this.notificationEnabled == false && isChecked) {
                this.notificationSwitch?.setCheckedImmediatelyNoEvent(false)
                this.showPermissionDialog()
            } else {
                this.eventBean?.onOff = onOff
            }
        } else if ("notice" == type) {
            this.noticeBean?.onOff = onOff
        } else {
            // Other types are looked up in the shown list; a result of -1 fails the range check,
            // so unknown types are ignored.
            val typeIndex = indexOfType(type)
            if (typeIndex in 0..(this.beanList.size - 1)) {
                this.beanList[typeIndex].onOff = onOff
            }
        }
    }

    /**
     * Returns the first position whose type matches, or -1.
     */
    private fun indexOfType(type: String): Int {
        for (i in 0 until this.beanList.size) {
            if (type == this.beanList[i].type) {
                return i
            }
        }
        return -1
    }

    /**
     * Runs each time the activity leaves the screen, including when the settings screen opens, so
     * changes are stored before the user comes back.
     */
    override fun onStop() {
        super.onStop()
        this.saveBeans()
    }

    /**
     * In night mode the night theme is set instead of the default setup.
     */
    override fun initAppRouter() {
        val engine = AppEngine.getInstance()
        if (engine.isNightMode()) {
            this.setTheme(R.style.SNB_Theme_Night)
        } else {
            super.initAppRouter()
        }
    }

    /**
     * Lists the non-header beans, followed by a single footer row.
     */
    inner class SettingAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var itemViewType: Int = 0
        private val footViewType = 1

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            this.bindSettingViewHolder(holder as SettingViewHolder, i)
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            return this.createSettingViewHolder(viewGroup, i)
        }

        fun createSettingViewHolder(parent: ViewGroup, viewType: Int): ImportantEventSettingActivity.SettingAdapter.SettingViewHolder {
            return if (viewType == footViewType) {
                val itemView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.important_event_setting_list_foot, parent, false)
                SettingViewHolder(itemView)
            } else {
                val itemView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.abnormal_info_setting_list_item, parent, false)
                SettingViewHolder(itemView)
            }
        }

        /**
         * The one extra item is the footer; an empty list shows nothing, not even the footer.
         */
        override fun getItemCount(): Int {
            return if (beanList.isEmpty()) {
                0
            } else {
                this@ImportantEventSettingActivity.beanList.size + 1
            }
        }

        /**
         * The footer position equals beanList.size and has nothing to bind. The switch state is
         * set before this bind attaches its listener, and that listener, which captures this
         * bean's type, replaces any listener left on a recycled holder.
         */
        fun bindSettingViewHolder(holder: ImportantEventSettingActivity.SettingAdapter.SettingViewHolder, position: Int) {
            if (position >= beanList.size)
            {
                return
            }

            val bean = beanList[position]
            holder.nameView?.text = bean.name
            holder.switchView?.setCheckedImmediatelyNoEvent(bean.onOff == 1)
            holder.switchView?.setOnCheckedChangeListener { _, isChecked ->
                val type = bean.type
                setBeanOnOff(type, isChecked)
            }
        }


        /**
         * Only the last position is the footer; every other row uses type 0.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position == itemCount - 1) {
                footViewType
            } else this@SettingAdapter.itemViewType


        }

        /**
         * Either view stays null if the inflated layout has no view with that id, and the
         * null-safe binding allows for that.
         */
        inner class SettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var nameView: TextView? = null
                private set
            var switchView: SwitchButton? = null
                private set

            init {
                this.nameView = itemView.findViewById(R.id.item_name) as TextView?
                this.switchView = itemView.findViewById(R.id.item_switch) as SwitchButton?
            }
        }
    }
}
