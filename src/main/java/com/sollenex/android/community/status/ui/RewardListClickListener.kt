/*
 * Opens the status's reward list in a single-fragment activity. It passes the status id and a flag
 * that marks the list as a status reward list, and it records a tracking event after starting the
 * activity.
 */
package com.sollenex.android.community.status.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import com.sollenex.android.common.SingleFragmentActivity
import com.sollenex.android.community.fragment.RewardListFragment
import com.sollenex.android.community.model.Status
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent

class RewardListClickListener(private val status: Status, private val activity: Activity) : View.OnClickListener {
  override fun onClick(v: View?) {
    val bundle = Bundle()
    bundle.putLong("extra_status_id", status.statusId)
    bundle.putBoolean("extra_is_status_reward", true)
    activity.startActivity(SingleFragmentActivity.createIntent(activity, RewardListFragment::class.java, bundle))
    EventTracker.track(TrackEvent(1700, 10))
  }
}
