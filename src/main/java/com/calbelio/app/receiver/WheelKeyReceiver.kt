/*
 * Listens for a fixed set of platform and vendor key broadcasts, turns each one into an integer
 * key code and republishes it on the default EventBus. register builds one IntentFilter from a few
 * music-control actions plus keyActions and registers the single receiver instance, and the
 * registered flag stops a second registration. onReceive handles the cluster-start action on its
 * own, then logs the extras and picks the key-code extra that matches the action. It posts a
 * KeyEvent2 with that code and the action string only when the code is zero or more.
 */
package com.calbelio.app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import android.view.KeyEvent
import org.greenrobot.eventbus.EventBus

class WheelKeyReceiver {

    companion object {
        private const val TAG = "WheelKeyReceiver"
        /**
         * Actions added to the filter in register. An action with no branch in onReceive's second
         * when keeps keyCode at -1 and is dropped without posting.
         */
        private val keyActions = arrayOf(
            "com.microntek.irkeyUp",
            "com.microntek.irkeyDown",
            "android.media.STREAM_MUTE_CHANGED_ACTION",
            "com.winca.service.Setting.KEY_ACTION",
            "android.intent.action.C3_HARDKEY",
            "IKeyClick.KEY_CLICK",
            "ecarx.intent.action.ECARX_KEY_SRC_EVENT",
            "ecarx.intent.action.ECARX_KEY_RSRC_EVENT",
            "ecarx.intent.action.ECARX_KEY_EVENT_RVOICE_EVENT",
            "ecarx.intent.action.ECARX_KEY_MEDIA_EVENT",
            "ecarx.intent.action.ECARX_KEY_RCALL_EVENT",
            "ecarx.intent.action.carsignal.AVNOFF_OFF",
            "ecarx.intent.action.carsignal.AVNOFF_ON",
            "ecarx.intent.action.ECARX_KEY_RVOICEASSIST_EVENT",
            "com.aufn.intent.action.CLUSTER_START"
        )
    }

    /**
     * Payload for the cluster-start action, posted with target "other" and event "cluster_on".
     */
    class EventMessage { var target: String? = null; var event: String? = null }
    /**
     * Payload posted for each accepted key: keyCode is never negative when posted, and action is
     * the broadcast action that produced it.
     */
    class KeyEvent2 { var keyCode = 0; var action: String? = null }

    /**
     * Set once register has run; nothing in this class clears it.
     */
    private var registered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Log.d(TAG, "action $action")
            // Cluster start carries no key code, so it is posted as an EventMessage and returns
            // before the extras check; it is handled even when the intent has no extras.
            when (action) {
                "com.aufn.intent.action.CLUSTER_START" -> {
                    EventBus.getDefault().post(EventMessage().apply {
                        target = "other"
                        event = "cluster_on"
                    })
                    return
                }
            }
            // Any other broadcast without extras is ignored, so a key action sent with no payload
            // posts nothing.
            val bundle = intent.extras ?: return
            // Debug dump with one line per extra as "key : value", where a null value leaves out
            // the " : value" part, e.g. "WKR  com.microntek.irkeyDown\nkeyCode : 24\n".
            val sb = StringBuilder()
            sb.append("WKR  ").append(action).append("\n")
            for (key in bundle.keySet()) {
                if (key != null) {
                    sb.append(key)
                }
                if (bundle.get(key) != null) {
                    sb.append(" : ")
                        .append(bundle.get(key))
                }
                sb.append("\n")
            }
            Log.d(TAG, sb.toString())
            // -1 means no key. Branches that don't assign it, and actions with no branch, reach
            // the check below and post nothing.
            var keyCode = -1
            when (action) {
                "com.microntek.irkeyDown" -> {
                    // Down and up read the same extra with default 0, so a missing extra gives
                    // code 0, which passes the check below and is posted.
                    keyCode = intent.getIntExtra("keyCode", 0)
                }

                "com.microntek.irkeyUp" -> {
                    keyCode = intent.getIntExtra("keyCode", 0)
                }

                "android.media.VOLUME_CHANGED_ACTION" -> {
                    return
                }

                "android.media.STREAM_MUTE_CHANGED_ACTION" -> {
                    // This branch never assigns keyCode, so a mute change always ends in the early
                    // return and posts nothing.
                    val streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 3)
                    val muted = intent.getBooleanExtra("android.media.EXTRA_STREAM_VOLUME_MUTED", false)
                }

                "com.winca.service.Setting.KEY_ACTION" -> {
                    keyCode = intent.getIntExtra("com.winca.service.Setting.KEY_ACTION_EXTRA", 0)
                }

                "android.intent.action.C3_HARDKEY" -> {
                    val skey_action = intent.getIntExtra("android.intent.extra.c3_hardkey_action", -1)
                    // A missing keycode extra defaults to -1, so the event is dropped.
                    keyCode = intent.getIntExtra("android.intent.extra.c3_hardkey_keycode", -1)
                }

                "IKeyClick.KEY_CLICK" -> {
                    keyCode = intent.getIntExtra("CLICK_KEY", -1)
                }

                "android.intent.action.MEDIA_BUTTON" -> {
                    val ke = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
                    // Takes the code from the framework KeyEvent parcel; with no parcel the code
                    // is -1.
                    keyCode = ke?.keyCode ?: -1
                }

                "ecarx.intent.action.ECARX_KEY_RVOICEASSIST_EVENT" -> {
                    val actionType = intent.getIntExtra("v.ECARX_KEY_ACTION_TYPE", -1)
                    val keyEvent = intent.getIntExtra("ecarx.extra.ECARX_KEY_EVENT_TYPE", -1)
                    val orient = intent.getIntExtra("ecarx.extra.ECARX_KEY_ACTION_ORI", -1)
                    // Orientation 1 is discarded. Otherwise action type 0 becomes 1000 and type 1
                    // becomes 1001, and any other value, including a missing extra (-1), becomes
                    // -1 and is dropped.
                    if (orient == 1) {
                        return
                    }
                    keyCode = when (actionType) {
                        0 -> 1000
                        1 -> 1001
                        else -> -1
                    }
                }
            }
            // Returning here also skips abortBroadcast, so other receivers still get a broadcast
            // that produced no key.
            if (keyCode < 0) {
                return
            }

            val swcKeyEvent = KeyEvent2()
            swcKeyEvent.keyCode = keyCode
            swcKeyEvent.action = action

            EventBus.getDefault().post(swcKeyEvent)
            // Aborting applies only to ordered broadcasts; it keeps lower-priority receivers from
            // getting a key that was already posted.
            if (isOrderedBroadcast) {
                abortBroadcast()
            }
        }
    }

    /**
     * Calling this more than once does nothing more: the same receiver object is registered once,
     * on the context passed in the first call.
     */
    fun register(context: Context) {
        if (registered) {
            return
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.tencent.qqmusiccar.action.MEDIA_BUTTON_INNER_MUSICMEDIA")
        intentFilter.addAction("com.tencent.qqmusiccar.action.MEDIA_BUTTON_INNER_ONKEY")

        intentFilter.addAction("cn.kuwo.player.imcs.action.MUSIC_CONTROL")
        intentFilter.addAction("kuwo.musichd_car.pre")
        intentFilter.addAction("kuwo.musichd_car.next")
        intentFilter.addAction("kuwo.musichd_car.playing")

        for (action in keyActions) {
            intentFilter.addAction(action)
        }
        context.registerReceiver(receiver, intentFilter)
        registered = true
    }
}
