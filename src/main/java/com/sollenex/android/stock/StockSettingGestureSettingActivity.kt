/*
 * Shows a screen where the user picks one of two gesture modes, group (value 1) or index (value
 * 2), with a GIF preview and a check mark on the chosen option. On create it reads the cached
 * setting into savedSetting. For signed-in accounts it then fetches the remote setting and shows
 * whichever copy has the later updateTime. Anonymous users, failed requests and null results fall
 * back to the cached copy. A tap stamps the new choice with the current time and writes it through
 * StockSettingManager, and onDestroy reports the stored mode to EventTracker.
 */
package com.sollenex.android.stock

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.sollenex.android.R
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import com.sollenex.android.stock.cache.StockSettingManager
import com.sollenex.android.stock.model.GestureSetting
import com.sollenex.gear.account.SNBAccountManager
import com.sollenex.temp.AppBaseActivity
import pl.droidsonroids.gif.GifImageView

class StockSettingGestureSettingActivity : AppBaseActivity(), View.OnClickListener {

    /**
     * The two tappable options; the right-hand compound drawable on each carries the check mark
     * for the active mode.
     */
    private var groupText: TextView? = null
    private var indexText: TextView? = null

    private var displayPic: GifImageView? = null

    /**
     * savedSetting is the latest locally known setting, from the cache or the last tap;
     * currentSetting is what the screen shows and what taps change.
     */
    private var savedSetting: GestureSetting? = null
    private var currentSetting: GestureSetting? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_setting_gesture_setting)
        initCustomTitle()
        // Must run before loadSetting, because the anonymous branch and the fallback branches copy
        // savedSetting.
        loadLocalSetting()
        loadSetting()
    }

    private fun initCustomTitle() {
        title = getString(R.string.stock_setting_gesture_setting_title)
        groupText = findViewById<TextView>(R.id.gesture_group)
        indexText = findViewById<TextView>(R.id.gesture_index)

        displayPic = findViewById<GifImageView>(R.id.display_pic)

        groupText?.let { it.setOnClickListener(this) }
        indexText?.let { it.setOnClickListener(this) }
    }

    private fun loadSetting() {
        val accountManager = SNBAccountManager.getInstance()
        if (accountManager.isAnonymous()) {
            currentSetting = savedSetting
            refreshDisplay()
            return
        }
        // A non-null result goes through mergeSetting; a null result falls back to the cached
        // copy, and if none exists the display is left untouched.
        ApiManager.getHttpClient().fetchGestureSetting("", object : HttpCallback<GestureSetting>() {
            override fun onSuccess(result: GestureSetting?) {
                if (result is GestureSetting) {
                    mergeSetting(result)
                } else if (savedSetting is GestureSetting) {
                    currentSetting = savedSetting
                    refreshDisplay()
                }
            }

            // Only fills the screen if nothing is shown yet; when there is no cached copy either,
            // the views keep their layout defaults.
            override fun onFailure(ex: SNBFClientException?) {
                if (currentSetting == null && savedSetting != null) {
                    currentSetting = savedSetting
                    refreshDisplay()
                }
            }
        })
    }

    // Keeps the local setting when it is newer than the remote one
    private fun mergeSetting(updatedSetting: GestureSetting) {
        if (savedSetting is GestureSetting) {
            // Strict comparison: remote time 1000 against local 2000 keeps the local copy, while
            // equal times let the remote copy win.
            if (updatedSetting.updateTime < savedSetting!!.updateTime) {
                currentSetting = savedSetting
                refreshDisplay()
                return
            }
        }
        currentSetting = updatedSetting
        refreshDisplay()
    }

    private fun loadLocalSetting() {
        val setting = StockSettingManager.getGestureSetting()
        if (setting is GestureSetting)
            savedSetting = setting
    }

    private fun chooseGestureIndex() {
        showIndexState()
        sendPageEvent(2)
    }

    private fun chooseGestureGroup() {
        showGroupState()
        sendPageEvent(1)
    }

    private fun refreshDisplay() {
        // Any value other than 2, including a null setting, shows the group state.
        if (currentSetting?.value == 2) {
            showIndexState()
        } else {
            showGroupState()
        }
    }

    private fun showIndexState() {
        val appEngine = AppEngine.getInstance()
        if (appEngine.isNightMode()) {
            displayPic?.setImageResource(R.drawable.gesture_index_night)
        } else {
            displayPic?.setImageResource(R.drawable.gesture_index)
        }
        displayPic?.animation?.reset()
        groupText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        indexText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_icon_check_new, 0)
    }

    private fun showGroupState() {
        val appEngine = AppEngine.getInstance()
        if (appEngine.isNightMode()) {
            displayPic?.setImageResource(R.drawable.gesture_group_night)
        } else {
            displayPic?.setImageResource(R.drawable.gesture_group)
        }
        displayPic?.animation?.reset()
        groupText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_icon_check_new, 0)
        indexText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
    }

    private fun sendPageEvent(setting: Int) {
        // Creates a default setting on the first tap when neither the remote nor the cached copy
        // existed.
        if (currentSetting == null)
            currentSetting = GestureSetting()
        currentSetting?.value = setting
        // The fresh timestamp lets this choice win the next mergeSetting against older remote
        // data.
        currentSetting?.updateTime = System.currentTimeMillis()
        // savedSetting now refers to the same object as currentSetting, so later merges compare
        // against the latest tap.
        savedSetting = currentSetting
        StockSettingManager.setGestureSetting(currentSetting)
        StockSettingManager.setGestureSettingLocal(currentSetting)
    }

    override fun onClick(view: View?) {
        // A null view or any other id does nothing.
        when (view?.id) {
            R.id.gesture_group -> chooseGestureGroup()
            R.id.gesture_index -> chooseGestureIndex()
        }
    }

    override fun initAppRouter() {
        // Night mode applies the night theme instead of calling the base implementation.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night)
        } else {
            super.initAppRouter()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reads back from StockSettingManager, so the tracked state is what was stored; a missing
        // setting or any value other than 2 reports the group label.
        val setting = StockSettingManager.getGestureSetting()
        EventTracker.track(TrackEvent(1204, 3).apply {
            addParam("state", getString(if (setting?.value == 2) R.string.stock_setting_gesture_index else R.string.stock_setting_gesture_group))
        })
    }
}
