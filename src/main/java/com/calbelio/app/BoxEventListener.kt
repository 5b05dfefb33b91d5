/*
 * Receives the box's callbacks through BoxStateListener and turns each integer state or type code
 * into flags, actions and view events on the shared Controller. dataReceived runs an
 * authentication handshake: a checksum-verified packet is packed into the 32-byte authBuffer and
 * sent as an "auth" network request, and AuthCallback completes and stores that same buffer.
 * navChange starts a Timer whose ConnectCheckTask retries the connection and then reinitialises
 * USB. retryCount, showError and checkTimer are shared between the callbacks and that task, which
 * runs on the timer's own thread.
 */
package com.calbelio.app

import android.hardware.g.G
import android.os.Build
import android.os.Looper
import com.google.a.f.F
import com.calbelio.app.decoder.DecoderManager
import com.calbelio.app.utils.ByteUtils
import com.calbelio.b.constants.Constants.MODE
import com.calbelio.usb.UsbUtils
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import network.NetCallback
import network.NetClient
import event.EventMessage
import listener.BoxStateListener
import tools.DongleUtils
import tools.Logger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Timer
import java.util.TimerTask

class BoxEventListener(private val controller: Controller) : BoxStateListener {

    /**
     * Counts resetConnection calls in the current check cycle and is reset to 0 when the cycle
     * gives up, so with maxRetries 2 each cycle makes two resets before the USB reinit.
     */
    private var retryCount = 0
    private val maxRetries = 2
    /**
     * Stays false through the first give-up, so the timeout toast appears only from the second
     * exhausted cycle on; nothing clears it afterwards.
     */
    private var showError = false
    /**
     * Non-null while a check timer is scheduled, which lets navChange ignore a repeated state 1
     * instead of starting a second timer.
     */
    private var checkTimer: Timer? = null

    override fun phoneChange(state: Int) {
        Logger.d("onPhoneChange $state")
        controller.phoneState = state == 1
    }

    override fun screenChange(state: Int) {
        Logger.d("onScreenChange $state")
        // The decoder and navi flag are touched only when a phone state is active and the screen
        // state is 2; every other combination just sends view event 272.
        if (controller.phoneState && state == 2) {
            controller.isNaviOn = false
            controller.viewListener?.onViewEvent(0x109)
            val decoderInterface = DecoderManager.getDecoder()
            decoderInterface?.handleEvent(2, null)
        } else {
            controller.viewListener?.onViewEvent(272)
        }
    }

    override fun modeChange(mode: Int) {
        controller.connected = true
        controller.viewListener?.onViewEvent(mode)
        when (mode) {
            2, 4 -> controller.restartBox()

            3 -> controller.restartWorker()

            7, 64 -> controller.switchMode(MODE.CARPLAY)
        }
    }

    override fun turnByTurnChange(state: Int) {
        Logger.d("onTurnByTurnChange:$state")
        when (state) {
            0 -> {
                if (DongleUtils.isNaviSyncEnabled()) {
                    // G.updateNavi is called only when G.mTurnByTurnOn actually flips, so a
                    // repeated state does not trigger it twice; states other than 0 and 1 are
                    // ignored.
                    if (G.mTurnByTurnOn) G.updateNavi(false)
                    G.mTurnByTurnOn = false
                }
                controller.isTurnByTurnOn = false
            }

            1 -> {
                if (DongleUtils.isNaviSyncEnabled()) {
                    if (!G.mTurnByTurnOn) G.updateNavi(true)
                    G.mTurnByTurnOn = true
                }
                controller.isTurnByTurnOn = true
            }
        }
    }

    override fun navChange(state: Int) {
        if (!controller.isNaviReady) return
        when (state) {
            // Cancels the checks and clears checkTimer.
            0 -> {
                checkTimer?.cancel()
                checkTimer = null
            }
            1 -> {
                if (checkTimer !== null) return
                controller.connected = false
                checkTimer = Timer("checkBoxConn")
                // The first check runs 5000 ms after this call and then every 2000 ms, so with
                // maxRetries 2 the resets come at about 5 s and 7 s and the give-up at about 9 s.
                checkTimer!!.schedule(ConnectCheckTask(controller), 5000, 2000)
            }
        }
    }

    override fun speechChange(state: Int) {
        Logger.d("speechChange:$state")
    }

    override fun mainAudioChange(state: Int) {
        // Negative states are dropped before anything is logged; state 0 both clears isMainAudioOn
        // and calls switchMainAudio(true).
        if (state < 0) return
        Logger.d("onMainAudioChange $state")
        controller.isMainAudioOn = state == 1
        if (state == 0) {
            controller.switchMainAudio(true)
        }
    }

    override fun modeSelect(mode: Int) {
        val modes = MODE.values()
        // mode is used as an index into MODE.values(), so any value outside 0 until the number of
        // entries is logged and ignored.
        if (mode !in modes.indices) {
            Logger.e("unknown mode:$mode")
            return
        }
        controller.switchMode(modes[mode])
    }

    private var lastAuthTime: Long = 0
    private var authTimestamp: Long = 0
    /**
     * Filled here and completed in AuthCallback.onSuccess, so the request and its reply share this
     * buffer.
     */
    private val authBuffer = ByteArray(32)
    override fun dataReceived(type: Int, data: ByteArray) {
        when (type) {
            104 -> {
                if (data.size < 16) {
                    Logger.e("auth data too short:${data.size}")
                    return
                }
                val t = System.currentTimeMillis()
                // An auth packet within 3000 ms of the last accepted one is dropped: last 10000
                // and now 12000 is ignored, now 13500 is accepted; if the clock moved back so
                // lastAuthTime is not below t, the packet is accepted.
                if (lastAuthTime < t && t - lastAuthTime < 3000) return
                lastAuthTime = t
                authTimestamp = t
                val crc2 = ByteUtils.crc16(data, 0, 14).toUShort()
                // checksum sent by the box, little endian in bytes 14..15
                val crc1 = (data[15].toUInt() shl 8) or data[14].toUByte().toUInt()
                // Only the low 16 bits are compared, so the sign extension of data[15] by toUInt
                // drops out; bytes 14=0x34 and 15=0x12 give 0x1234.
                val crc = crc1.toUShort()
                if (crc == crc2) {
                    // Layout: 0..7 timestamp, 8..13 data[5..10], 14..15 data[12..13], 16 zero, 17
                    // deviceId, 18 SDK level, 19..22 version; bytes 23..31 keep whatever the
                    // buffer already held.
                    ByteUtils.writeLong(authTimestamp, authBuffer)
                    System.arraycopy(data, 5, authBuffer, 8, 6)
                    authBuffer[14] = data[12]
                    authBuffer[15] = data[13]
                    authBuffer[16] = 0
                    authBuffer[17] = ListItem.deviceId!!.toByte()
                    authBuffer[18] = Build.VERSION.SDK_INT.toByte()
                    val version = DongleUtils.readVersion(controller.boxId)
                    // A version of 0x01020304 is stored little endian as 04 03 02 01; if the
                    // version is not positive, bytes 19..22 keep their previous contents.
                    if (version > 0) {
                        val versionBytes =
                            ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(version)
                                .array()
                        authBuffer[19] = versionBytes[0]
                        authBuffer[20] = versionBytes[1]
                        authBuffer[21] = versionBytes[2]
                        authBuffer[22] = versionBytes[3]
                    }
                    controller.viewListener?.onViewEvent(0x116)
                    val s = ByteUtils.bytesToHex(authBuffer, 0, 32)
                    NetClient.instance()
                        .request("auth").param("s", s).callback(AuthCallback(controller)).execute()
                } else {
                    Logger.e("crc error:$crc,$crc2")
                }
            }

            105 -> {
                // Changes the caller's array in place, turning zero padding into spaces so that
                // trim removes it; bytes before index 12 are left as they are.
                for (i in 12..data.lastIndex) {
                    if (data[i] == 0.toByte()) data[i] = ' '.code.toByte() // replace zero bytes with spaces
                }
                val text = String(data, Charsets.UTF_8)
                // Text of 12 characters or fewer gives an empty message, which is still posted.
                val n = (if (text.length > 12) text.substring(12) else "").trim()
                val msg = EventMessage()
                msg.setType("dongle_update")
                msg.setMessage(n)
                EventBus.getDefault().post(msg)
            }

            107 -> {
                val msg = EventMessage()
                msg.setType("dongle_update_result")
                msg.setMessage(String(data, Charsets.UTF_8).trim())
                EventBus.getDefault().post(msg)
            }
        }
    }

    private fun refreshOnMainThread(controller: Controller) {
        controller.updateState()
    }

    override fun videoSizeChange(width: Int, height: Int) {
        Logger.d("onVideoSizeChange $width $height")
    }

    override fun logChange(type: Int, msg: Any?) {
        when (type) {
            0 -> {
                try {
                    // A non-numeric msg throws here, and the empty catch leaves the connection
                    // untouched; only a parsed value above the fixed constant shows the toast and
                    // disconnects.
                    val bv = "$msg".toInt()
                    val lv = "20241215".toInt()
                    if (lv < bv) {
                        controller.showToast(App.instance.getString(R.string.incompatible))
                        controller.disconnect()
                    }
                } catch (ex: Exception) {
                }
            }

            1 -> {
                controller.isPhoneLogEnabled = false
                controller.isLogChanged = true
                controller.viewListener?.onLogUpdate(4)
            }

            2 -> {
                Logger.d("box log changed")
                controller.isPhoneLogEnabled = false
                controller.isLogChanged = true
            }
        }
    }

    override fun keyEvent(type: Int, vararg event: Byte) {
        when (type) {
            96 -> {
                // updateState always runs on the main thread: callers on other threads post it,
                // while callers already on the main thread run it at once.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    App.instance.postToMain({ refreshOnMainThread(controller) })
                } else {
                    refreshOnMainThread(controller)
                }
            }

            97 -> {
                if (event.size < 2) {
                    return
                }
                controller.setBoxSize(event[0], event[1])
            }

            98 -> {
                if (DongleUtils.isPhoneModeLocked() || event.isEmpty()) {
                    return
                }
                // Codes at or above 48 are shifted down by 48, so byte 0x31 (49) and byte 1 both
                // store 1.
                var mode = event[0].toInt()
                if (mode >= 48) {
                    mode -= 48
                }
                App.instance.setPreference("androidPhone", mode)
            }

            102 -> {
                if (controller.isLaunchBlocked()) {
                    return
                }
                // Each event 102 pushes message 0x5A back to 2000 ms from now, so it fires only
                // after 2 s with no further 102; event 103 cancels it.
                controller.handler?.removeMessages(0x5A)
                controller.handler?.sendEmptyMessageDelayed(0x5A, 2000)
            }

            103 -> {
                controller.handler?.removeMessages(0x5A)
            }
        }
    }

    override fun versionInfo(type: Int, vararg info: String) {
        when (type) {
            100 -> {
                Logger.d("CBT ${info[0]}")
                controller.connected = true
                controller.viewListener?.onViewEvent(201)
                controller.viewListener?.onViewEvent(202)
            }

            101 -> {
                Logger.d("get sw version")
                if (controller.btName == null) {
                    Logger.warn("bt name is null")
                    return
                }
                controller.viewListener?.onViewEvent(201)
                controller.viewListener?.onViewEvent(202)
            }

            106 -> {
                // Expects at least one element in info; F.sf additionally needs serialNumber to be
                // a non-null numeric string, or it throws.
                controller.sysVersion = info[0]
                if (DongleUtils.isReportEnabled()) F.sf(controller.serialNumber!!.toInt())
            }
        }
    }

    /**
     * Captures the outer listener, so its retry counters and checkTimer persist across timers for
     * the life of this listener.
     */
    private inner class ConnectCheckTask(private val controller: Controller) : TimerTask() {

        override fun run() {
            // When the controller is stopped, the timer is cancelled but checkTimer keeps its
            // reference.
            if (controller.isStopped) {
                checkTimer?.cancel()
                return
            }
            if (retryCount < maxRetries) {
                controller.resetConnection()
                retryCount++
            } else {
                checkTimer?.cancel()
                checkTimer = null
                if (showError) {
                    val err = App.instance.getString(R.string.connect_timeout)
                    Logger.e(err)
                    controller.showToast(err)
                }
                // USB is released and initialised again with the receiver, and the counters are
                // reset so the same timer would start a fresh cycle, but it has just been
                // cancelled.
                UsbUtils.getInstance().release()
                UsbUtils.getInstance().init(ListItem.UsbReceiver)
                controller.logEvent("C T_AGAIN")
                showError = true
                retryCount = 0
            }
        }
    }

    private inner class AuthCallback(private val controller: Controller) : NetCallback() {

        override fun onFailure(error: String?) {
            App.instance.showMessage(App.instance.getString(R.string.need_network))
        }

        override fun onSuccess(data: Any?) {
            try {
                // The reply is read as JSON text; a parse error, a missing msg or a short decoded
                // array throws, and the catch below only logs it.
                val json = JSONObject("$data")
                if (json.has("code")) {
                    when (json.getInt("code")) {
                        0 -> {
                            val msg = json.getString("msg")
                            val ret = ByteUtils.hexToBytes(msg)
                            // The first 16 decoded bytes overwrite bytes 16..31, replacing the
                            // device, SDK and version fields sent in the request before the buffer
                            // is stored under "reg".
                            System.arraycopy(ret, 0, authBuffer, 16, 16)
                            controller.storeValue("reg", authBuffer)
                            if (DongleUtils.isReportEnabled()) F.addAuth()
                            controller.onAuthSuccess()
                        }
                        500 -> {
                            // Any other 500 message, and any code other than 0 or 500, is ignored
                            // without a message.
                            if (json.getString("msg") == "Expired") {
                                App.instance.showMessage(App.instance.getString(R.string.notice_update_datetime))
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                Logger.logException(ex)
            }
        }
    }
}
