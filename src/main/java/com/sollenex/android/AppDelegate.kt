/*
 * Delegates each bridge call to existing app singletons and holds no state of its own. Theme and
 * night-mode reads and writes go through AppEngine. Background work goes to ThreadUtils'
 * background scheduler. The HTTP, broker and trade-status services are existing manager
 * singletons, cast to the interface each caller asks for.
 */
package com.sollenex.android

import android.content.Context
import android.content.Intent
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.SNBClientManager
import com.sollenex.android.base.util.ThreadUtils
import com.sollenex.android.stockchart.view.broker.StockBrokerDataManager
import com.sollenex.stockbase.NightModeHost
import com.sollenex.stockbase.privilege.UserPrivilegeManager
import com.sollenex.gear.common.account.AccountProvider
import com.sollenex.stock.StockModule
import com.sollenex.temp.stock.BrokerSource
import com.sollenex.temp.stock.StockHttpService
import com.sollenex.temp.stock.TradeStatusChecker
import com.sollenex.bridge.AppEvents
import rx.functions.Action0

class AppDelegate : AppEvents, NightModeHost, AccountProvider {

  /**
   * Context.setTheme only takes effect for views inflated afterwards, so callers must apply it
   * before building their layout.
   */
  override fun applyTheme(context: Context) {
    if (AppEngine.getInstance().isNightMode) {
      context.setTheme(R.style.SNB_Theme_Night_Normal)
    } else {
      context.setTheme(R.style.SNB_Theme)
    }
  }

  override fun onAppCreate() {

  }

  override fun isFlagEnabled(): Boolean {
    return AppEngine.getInstance().isAppFlagSet
  }

  override fun isNightMode(): Boolean {
    return AppEngine.getInstance().isNightMode
  }

  override fun setNightMode(enabled: Boolean) {
    AppEngine.getInstance().isNightMode = enabled
  }

  override fun getStockHttpService(): StockHttpService {
    return SNBClientManager.getSnowBallClient() as StockHttpService
  }

  override fun runOnBackground(callback: AppEvents.ActionCallback?) {
    // A null callback still schedules a task, which then does nothing.
    ThreadUtils.backgroundScheduler.schedule(Action0 {
      callback?.doAction()
    })
  }

  override fun getBrokerSource(): BrokerSource {
    return StockBrokerDataManager.getInstance() as BrokerSource
  }

  override fun getTradeStatusChecker(): TradeStatusChecker {
    return UserPrivilegeManager.instance() as TradeStatusChecker
  }

  override fun createStockIntent(): Intent {
    return StockModule.getInstance().intentCreator.createIntent()
  }
}
