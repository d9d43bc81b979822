/*
 * Routes each incoming Message to an EventCallback, reading the Bundle in obj. what 1 carries
 * "key_data" and "key_type" and goes to onDataEvent. what 2 carries "key_uid" and "key_type" and
 * goes to onUidEvent. Any other what is ignored.
 */
package com.sollenex.gear.common.event

import android.os.Bundle
import android.os.Handler
import android.os.Message

internal class EventHandler(private val callback: EventCallback) : Handler() {
    interface EventCallback {
        fun onDataEvent(data: String, type: Int)
        fun onUidEvent(uid: Long, type: Int)
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // what == 1 carries log data, what == 2 carries the current user id
        when (msg?.what) {
            1 -> {
                // Assumes obj is a Bundle; anything else throws ClassCastException here.
                val bundle = msg.obj as Bundle
                val type = bundle.getInt("key_type")
                val data = bundle.getString("key_data")
                // A message without a data string is dropped, not forwarded.
                if (data != null) {
                    callback.onDataEvent(data, type)
                }
            }
            2 -> {
                val bundle = msg.obj as Bundle
                val type = bundle.getInt("key_type")
                // Bundle.getLong yields 0 when the key is absent.
                val uid = bundle.getLong("key_uid")
                callback.onUidEvent(uid, type)
            }
        }
    }
}
