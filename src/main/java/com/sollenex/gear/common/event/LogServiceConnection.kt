/*
 * Sends log lines and uid commands to LogService through a Messenger obtained by binding to it.
 * sendLog goes through flushLogs, which on the main thread either sends at once or queues the data
 * in pendingLogs and starts a bind. onServiceConnected then drains each queue as one joined
 * message. A failed send clears messenger and requeues the data, so the next call binds again.
 * close unbinds the service.
 */
package com.sollenex.gear.common.event

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.support.annotation.MainThread
import com.rensara.framework.log.debug.Logger
import com.rensara.framework.utils.ext.runOnMainThread
import com.sollenex.gear.common.account.AccountRouter
import java.util.LinkedList

@SuppressLint("NewApi")
internal class LogServiceConnection(private val context: Context) : ServiceConnection,
    AutoCloseable {
    /**
     * Non-null only between onServiceConnected and a disconnect or failed send; every send path
     * checks it first.
     */
    private var messenger: Messenger? = null
    // data of type 1 and type 2 kept until the service is bound
    private val pendingLogs = LinkedList<String>()
    private val pendingEvents = LinkedList<String>()

    /**
     * Errors from bindService are logged and swallowed, so queued data waits for a later bind.
     */
    private fun bindService() {
        if (messenger == null) {
            try {
                val intent = Intent(context, LogService::class.java)
                context.bindService(intent, this, Context.BIND_AUTO_CREATE)
            } catch (e: Exception) {
                Logger.error(e)
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName) {
        Logger.debug("disconnected to log service")
        messenger = null
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
        Logger.debug("connected to log service")
        messenger = Messenger(service)
        // Each non-empty queue is sent as a single message of its type.
        if (pendingLogs.isNotEmpty()) flushLogs(pendingLogs)
        pendingLogs.clear()
        if (pendingEvents.isNotEmpty()) flushEvents(pendingEvents)
        pendingEvents.clear()
    }

    private fun flushLogs(data: Collection<String>) {
        context.runOnMainThread {
            if (messenger != null) {
                // Each line ends with a newline, so ["a", "b"] is sent as "a\nb\n".
                sendEvent(data.joinToString("\n", postfix = "\n"), 1)
            } else {
                pendingLogs.addAll(data)
                bindService()
            }
        }
    }

    private fun flushEvents(data: Collection<String>) {
        context.runOnMainThread {
            if (messenger != null) {
                // Type 2 items are concatenated with no separator.
                sendEvent(data.joinToString(""), 2)
            } else {
                pendingEvents.addAll(data)
                bindService()
            }
        }
    }

    @MainThread
    private fun sendEvent(data: String, type: Int) {
        try {
            // what 1 and the "key_data"/"key_type" keys match EventHandler's data branch.
            val message = Message.obtain(null, 1)
            val bundle = Bundle().apply {
                putString("key_data", data)
                // Any other type writes no "key_type", which the receiver's getInt reads as 0.
                when (type) {
                    1 -> putInt("key_type", 1)
                    2 -> putInt("key_type", 2)
                }
            }
            message.obj = bundle
            try {
                messenger?.send(message)
            } catch (e: Exception) {
                Logger.error(e)
                messenger = null
                when (type) {
                    // The trailing newline is removed because flushLogs adds one back when it
                    // joins again, so "a\nb\n" is requeued as "a\nb".
                    1 -> pendingLogs.add(data.removeSuffix("\n"))
                    2 -> pendingEvents.add(data)
                }
            }
        } catch (e: Exception) {
            // Catches failures while building the message; the data is requeued unchanged.
            Logger.error(e)
            when (type) {
                1 -> pendingLogs.add(data)
                2 -> pendingEvents.add(data)
            }
        }
    }

    /** A debug line (type 1) for the log service's day file; kept until the service is bound. */
    fun sendLog(line: String) = flushLogs(listOf(line))

    /** A uid command: 1 checks the debug log folder, 2 uploads it as the signed-in user's. */
    fun sendUid(type: Int) = context.runOnMainThread(UidEventAction(type))

    override fun close() {
        context.unbindService(this)
    }

    /**
     * Sends one item of the given type if bound; otherwise it queues the item under that type and
     * binds.
     */
    private inner class DataEventAction(
        private val data: String,
        private val type: Int
    ) : (Context) -> Unit {

        override fun invoke(ctx: Context) {
            if (messenger != null) {
                sendEvent(data, type)
            } else {
                when (type) {
                    1 -> pendingLogs.add(data)
                    2 -> pendingEvents.add(data)
                }
                bindService()
            }
        }
    }

    /**
     * Sends what 2 with the current user id. Unlike data, the command is not queued while unbound;
     * it only triggers a bind.
     */
    private inner class UidEventAction(private val type: Int) : (Context) -> Unit {
        override fun invoke(ctx: Context) {
            if (messenger != null) {
                val message = Message.obtain(null, 2)
                val bundle = Bundle().apply {
                    when (type) {
                        1 -> putInt("key_type", 1)
                        2 -> putInt("key_type", 2)
                    }
                    // The uid is 0 when no account is signed in.
                    putLong("key_uid", AccountRouter.getAccount()?.getUserId() ?: 0)
                }
                message.obj = bundle
                try {
                    messenger?.send(message)
                } catch (e: Exception) {
                    // Failure is neither logged nor retried; the command is lost.
                    messenger = null
                }
            } else {
                bindService()
            }
        }
    }
}
