/*
 * Turns numeric commands from the host app into actions on a phone-link dongle. Codes arriving
 * through handleCommand, handleNowPlaying and handleSetting either go to lazily created CarPlay,
 * Android Auto or CarLife services, or become PhoneMessage objects sent over the current
 * Transport. One process-wide instance holds the shared state: the transport, dongle version,
 * device name, wired flag, box types, link flag, and the mode that decides how key events are
 * routed. Most send paths do nothing until setTransport supplies a transport. An optional
 * heartbeat thread polls the transport about once a second and reports the result to the listener.
 */
package com.calbelio.phonemodule

import android.os.SystemClock
import com.calbelio.b.BaseApplication
import com.calbelio.base.constants.Constants
import androidauto.AutoService
import carlife.CarLifeService
import carplay.CarPlayService
import model.ViewSize
import link.PhoneLink
import link.Transport
import message.PhoneMessage
import util.DongleUtils
import util.Logger
import util.SystemClock2
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

class PhoneBaseService : PhoneLink {
    companion object {
        /**
         * Created on first request; getInstance is synchronized, so concurrent first callers still
         * get a single object.
         */
        private var instance: PhoneBaseService? = null

        @Synchronized
        private fun getInstance(): PhoneBaseService? {
            if (instance == null) {
                instance = PhoneBaseService()
            }
            return instance
        }

        /**
         * getInstance creates the instance when it is absent, so this never returns null; the !!
         * only drops the nullable type.
         */
        fun requireInstance(): PhoneBaseService {
            return getInstance()!!
        }

        /**
         * Runs on the heartbeat executor thread at each tick. It skips the tick when there is no
         * transport or the thread is interrupted. A heartbeat status of 0 or more counts as alive
         * and a negative status as lost.
         */
        private fun sendHeartbeat(service: PhoneBaseService) {
            Thread.currentThread().name = "HeartBeatThread"
            if (service.transport != null && !Thread.currentThread().isInterrupted) {
                val status = service.transport!!.heartbeat()
                val listener = service.listener
                if (status >= 0) {
                    listener?.onAlive()
                } else {
                    listener?.onLost()
                }
            }
        }
    }

    /**
     * Only setCurrentBoxAndroidType changes this, and only from an ASCII digit, so it normally
     * holds 0 to 9.
     */
    var boxType = 1
        private set

    /**
     * -1 means no current type has been set yet, which stops setCurrentBoxAndroidType from
     * re-applying a type.
     */
    private var currentType = -1

    /**
     * Only the ANDROIDAUTO value changes behaviour here, by routing key events to autoService.
     */
    private var mode = Constants.MODE.CARPLAY

    private var wired = false


    private var listener: PhoneLink.HeartbeatListener? = null

    private var heartbeatExecutor: ScheduledExecutorService? = null

    private var transport: Transport? = null
    private var phoneLinked: Boolean = false
    private var dongleVersionValue: String? = null
    private var deviceNameValue: String? = null
    /**
     * lastKey and lastKeyTime drive the duplicate-key filter in sendKeyEvent.
     */
    private var lastKey: Int = 0
    private var lastKeyTime: Long = 0
    /**
     * recordMessage and touchMessage are reused on every send, so each call overwrites the
     * previous call's contents before sending.
     */
    private val recordMessage: PhoneMessage by lazy { PhoneMessage() }
    private val touchMessage: PhoneMessage by lazy { PhoneMessage() }
    /**
     * Each service is built only on first use, for example when setTransport or setCallback
     * touches it.
     */
    private val autoService: AutoService by lazy { AutoService() }
    private val carLifeService: CarLifeService by lazy { CarLifeService() }
    private val carPlayService: CarPlayService by lazy { CarPlayService() }

    /**
     * The transport goes to the CarPlay and Auto services and is kept here for direct sends;
     * carLifeService is not given it.
     */
    override fun setTransport(transport: Transport?) {
        carPlayService.setTransport(transport)
        autoService.setTransport(transport)
        this.transport = transport
    }

    override fun sendTouchEvent(action: Int, x: Int, y: Int) {
        if (transport != null) {
            touchMessage.setTouchEvent(action, x, y)
            transport!!.send(touchMessage)
        }
    }

    /**
     * Each code casts value to the type it expects, so a wrong type throws ClassCastException.
     * Codes with no branch, such as 3, 4 or anything above 15, are ignored.
     */
    override fun handleCommand(type: Int, value: Any?) {
        when (type) {
            0 -> sendPhoneStatus(value as Boolean)
            1 -> sendNightMode(value as Boolean)
            2 -> {
                // For codes 2 and 6, the ViewSize width and height are passed on as the x and y of
                // the point.
                val keyPointSize = value as ViewSize
                sendKeyPoint(keyPointSize.width, keyPointSize.height)
            }

            5 -> sendVolume(value as Int)
            6 -> {
                val keyPointSize = value as ViewSize
                sendTouchPoint(keyPointSize.width, keyPointSize.height)
            }

            7 -> sendTextMessage(value as String?)
            8 -> sendBrightness(value as Int)
            9 -> setBoxName(value as String?)
            10 -> setBoxTypeValue(value as Int)
            11 -> {
                setCurrentType(value as Int)
            }

            12 -> sendAudioState(value as Boolean)
            13 -> {
                // Codes 13 and 15 build a fresh message and send it straight over the transport,
                // skipping carPlayService. Code 1 sends night mode through carPlayService instead.
                val msg = PhoneMessage().apply { setKey(value as Int) }
                transport?.send(msg)
            }

            14 -> carPlayService.stopService()
            15 -> {
                transport?.send(PhoneMessage().apply { setNightMode(value as Boolean) })
            }
        }
    }

    override fun handleNowPlaying(type: Int, value: Any?) {
        when (type) {
            // Code 160 starts CarPlay running when value is true and stops the session when it is
            // false.
            160 -> if (value as Boolean) sendStart() else sendStop()
            161 -> sendSrwReset()
            162 -> sendVideoFocus()
            163 -> sendKeyEvent(value as Int)
            164 -> setFocusState(value as Boolean)
            165 -> setVideoFocus(value as Boolean)
            166 -> {
                transport?.send(PhoneMessage().apply { setNowPlaying(value as Boolean) })
                Logger.log("send nowPlaying $value")
            }

            167 -> {
                if (transport != null) {
                    // Code 167 sends a cleared message, and only when a transport is present.
                    val msg = PhoneMessage().apply { clear() }
                    transport?.send(msg)
                }
            }
        }
    }

    override fun handleSetting(type: Int, value: Any?) {
        when (type) {
            96 -> setDongleVersion(value as String?)
            97 -> setMode(value as Int)
            98 -> setPhoneLinked(value as Boolean)
            // The box type arrives as a Byte holding an ASCII digit; any other boxed type throws.
            99 -> setCurrentBoxAndroidType((value as Byte).toInt())
            100 -> setHeartbeat(value as Boolean)
            101 -> setDeviceName(value as String?)
        }
    }

    /**
     * Each focus helper below builds a fresh PhoneMessage and does nothing without a transport.
     */
    private fun releaseVideoFocus() {
        if (transport != null) {
            val focus = PhoneMessage()
            focus.reset()
            transport!!.send(focus)
            Logger.log("releaseVideoFocus")
        }
    }

    private fun sendVideoFocus() {
        if (transport != null) {
            var focus = PhoneMessage()
            focus.requestVideoFocus()
            transport!!.send(focus)
        }
    }

    private fun sendVideoFocusGain() {
        if (transport != null) {
            val focus = PhoneMessage()
            focus.requestVideoFocusGain()
            transport?.send(focus)
        }
    }

    private fun sendAudioFocus() {
        if (transport != null) {
            val focus = PhoneMessage()
            focus.requestAudioFocus()
            transport!!.send(focus)
        }
    }

    fun sendCarPlayStop() {
        carPlayService.stopCarPlay()
    }

    private fun sendSrwReset() {
        carPlayService.sendSrwReset("pb srw")
    }

    /**
     * The type is always recorded, but it is forwarded only when it differs from boxType. With
     * boxType 1, setting 1 is only stored, while setting 2 reaches carPlayService.
     */
    private fun setCurrentType(type: Int) {
        currentType = type
        if (type != boxType) {
            carPlayService.setCurrentType(type)
        }
    }

    private fun setBoxTypeValue(value: Int) {
        carPlayService.setBoxType(value)
    }

    private fun setBoxName(name: String?) {
        carPlayService.setBoxName(name)
    }

    private fun setCurrentBoxAndroidType(type: Int) {
        Logger.log("setCurrentBoxAndroidType $type")
        // the type arrives as an ASCII digit
        boxType = type - 48
        // Re-applies a stored current type that differs from the new box type, but only when the
        // dongle version code is at least 20210500. For example, byte 50 gives boxType 2; with
        // currentType 1 and a recent dongle, carPlayService receives type 1 again.
        if (currentType != -1 && boxType != currentType
            && DongleUtils.toVersionCode(dongleVersion) >= 20210500
        ) {
            setCurrentType(currentType)
        }
    }

    /**
     * A null value clears the stored version. A value without "sw_ver" is only logged and leaves
     * the previous version and wired flag unchanged.
     */
    fun setDongleVersion(value: String?) {
        Logger.log("dongleVersion: " + value)
        if (value == null) {
            this.dongleVersionValue = null
            return
        }
        if (value.contains("sw_ver")) {
            // Wired means no "wifi" anywhere in the string. Only " wifi" with its leading space is
            // stripped before the version is stored and parsed.
            setWired(!value.contains("wifi"))
            this.dongleVersionValue = value.replace(" wifi".toRegex(), "")
            val version = DongleUtils.toVersionCode(this.dongleVersionValue)
            BaseApplication.getInstance().saveValue("boxVersion", version)
            if (isWired) {
                Logger.log("wired dongle")
                carPlayService.setWiredType(1)
                BaseApplication.getInstance().saveValue("boxType", "wired")
            } else {
                Logger.log("wireless dongle")
                BaseApplication.getInstance().saveValue("boxType", "wireless")
                // Wireless dongles with a version code below 20201208 are still given wired type
                // 1.
                if (version < 20201208) carPlayService.setWiredType(1)
            }
            Logger.log(version.toString())
            Logger.log(this.dongleVersionValue)
        }
    }

    private fun setMode(value: Int) {
        // Indexes the enum by ordinal, so a value outside its range throws
        // ArrayIndexOutOfBoundsException.
        mode = Constants.MODE.values()[value]
    }

    fun sendStart() {
        carPlayService.setRunning(true)
    }

    private fun sendStop() {
        carPlayService.stopSession()
    }

    private fun sendVolume(value: Int) {
        carPlayService.sendVolume(value)
    }

    fun setPhoneLinked(value: Boolean) {
        Logger.log("setPhoneLinked $value")
        this.phoneLinked = value
    }

    private fun sendPhoneStatus(value: Boolean) {
        carPlayService.sendPhoneStatus(value)
    }

    private fun sendBrightness(value: Int) {
        carPlayService.sendBrightness(value)
    }

    private fun sendTextMessage(value: String?) {
        carPlayService.sendText(value)
    }

    private fun sendTouchPoint(x: Int, y: Int) {
        carPlayService.sendTouchPoint(x, y)
    }

    private fun sendKeyPoint(x: Int, y: Int) {
        carPlayService.sendKeyPoint(x, y)
    }

    private fun setFocusState(value: Boolean) {
        // Focus changes are ignored until setPhoneLinked(true). After that, true requests audio
        // focus and false sends a video stop.
        if (!this.isPhoneLinked) return

        if (value) {
            sendAudioFocus()
        } else {
            sendVideoStop()
        }
    }

    private fun sendNightMode(value: Boolean) {
        carPlayService.sendNightMode(value)
    }

    private fun setVideoFocus(value: Boolean) {
        // Also ignored while unlinked; true requests video focus gain and false releases video
        // focus.
        if (!this.isPhoneLinked) return

        if (value) {
            sendVideoFocusGain()
        } else {
            releaseVideoFocus()
        }
    }

    private fun sendAudioState(value: Boolean) {
        carPlayService.sendAudioState(value)
    }

    /**
     * Synchronized so that the debounce fields and the press-and-release sequences of concurrent
     * callers do not interleave. The 100 ms sleeps also hold the lock, which delays other key
     * events.
     */
    @Synchronized
    fun sendKeyEvent(mediaType: Int) {
        if (transport == null) return
        // In Android Auto mode, keys go to autoService without the duplicate filter.
        if (mode == Constants.MODE.ANDROIDAUTO) {
            autoService.sendKey(mediaType)
        } else {
            // The same key code is dropped when SystemClock2.isWithin reports lastKeyTime within
            // 50. A different code always passes. The code is recorded before the switch, so
            // unrecognised codes also count toward the filter.
            if (lastKey == mediaType && SystemClock2.isWithin(lastKeyTime, 50)) {
                Logger.warn("ignore same key event")
                return
            }
            lastKey = mediaType
            lastKeyTime = SystemClock2.now()

            // Used only by case 8; the other cases build their own message.
            val keyMessage = PhoneMessage()
            when (mediaType) {
                // Case 1 sends three messages through one reused object, with key groups 1, 2 and
                // 3 in that order.
                1 -> {
                    val mg = PhoneMessage()
                    mg.setKeyGroup(1)
                    transport!!.send(mg)
                    mg.setKeyGroup(2)
                    transport!!.send(mg)
                    mg.setKeyGroup(3)
                    transport!!.send(mg)
                }

                // Cases 2 to 8 each send a press, wait 100 ms on the calling thread, then send a
                // release carrying code or action 0.
                2 -> {
                    val mg = PhoneMessage()
                    mg.setKeyCode(2)
                    transport!!.send(mg)
                    SystemClock.sleep(100)
                    mg.setKeyCode(0)
                    transport!!.send(mg)
                }

                3 -> {
                    val mg = PhoneMessage()
                    mg.setKeyCode(3)
                    transport!!.send(mg)
                    SystemClock.sleep(100)
                    mg.setKeyCode(0)
                    transport!!.send(mg)
                }

                4 -> {
                    val mg = PhoneMessage()
                    mg.setKeyAction(2)
                    transport!!.send(mg)
                    SystemClock.sleep(100)
                    mg.setKeyAction(0)
                    transport!!.send(mg)
                }

                5 -> {
                    var mg = PhoneMessage()
                    mg.setKeyAction(1)
                    transport!!.send(mg)
                    SystemClock.sleep(100)
                    mg = PhoneMessage()
                    mg.setKeyAction(0)
                    transport!!.send(mg)
                }

                6 -> {
                    val mg = PhoneMessage()
                    mg.setKeyAction(3)
                    transport!!.send(mg)
                    SystemClock.sleep(100)
                    mg.setKeyAction(0)
                    transport!!.send(mg)
                }

                7 -> {
                    var mg = PhoneMessage()
                    mg.setKeyAction(4)
                    transport!!.send(mg)
                    SystemClock.sleep(100)
                    mg = PhoneMessage()
                    mg.setKeyAction(0)
                    transport!!.send(mg)
                }

                8 -> {
                    keyMessage.setKeyAction(5)
                    transport!!.send(keyMessage)
                    SystemClock.sleep(100)
                    val mg = PhoneMessage()
                    mg.setKeyAction(0)
                    transport!!.send(mg)
                }

                else -> {}
            }
        }
    }

    private fun setHeartbeat(value: Boolean) {
        // An existing executor is shut down first, so only one heartbeat thread runs at a time.
        // The first tick comes after 1 ms, then each tick follows 1000 ms after the previous one
        // finishes.
        if (value) {
            if (heartbeatExecutor != null) {
                heartbeatExecutor!!.shutdownNow()
                heartbeatExecutor = null
            }

            heartbeatExecutor = ScheduledThreadPoolExecutor(1)
            heartbeatExecutor!!.scheduleWithFixedDelay(
                { sendHeartbeat(this) },
                1L,
                1000L,
                TimeUnit.MILLISECONDS
            )
            listener?.onStart()
        } else {
            // Stopping calls onStop even when no heartbeat was running.
            if (heartbeatExecutor != null) {
                heartbeatExecutor!!.shutdownNow()
                heartbeatExecutor = null
            }
            listener?.onStop()
        }
    }

    fun setDeviceName(name: String?) {
        this.deviceNameValue = name
    }

    private fun sendVideoStop() {
        if (transport != null) {
            val focus = PhoneMessage()
            focus.stopVideo()
            transport!!.send(focus)
        }
    }

    override fun setWired(wired: Boolean) {
        this.wired = wired
    }

    override fun requestCarPlayStart() {
        carPlayService.requestCarPlayStart()
    }

    override val isConnected: Boolean
        get() {
            // A wired link counts as connected once the dongle version string is longer than 5
            // characters. A wireless link counts as connected once a device name is set. For
            // example, wired with version "abc" gives false.
            if (this.isWired) {
                if (this.dongleVersion != null && this.dongleVersion!!.length > 5) {
                    return true
                }
            } else {
                if (deviceName != null) {
                    return true
                }
            }
            return false
        }

    override val isWired: Boolean
        get() = wired

    override val dongleVersion: String?
        get() = dongleVersionValue

    override val deviceName: String?
        get() = deviceNameValue

    override val isPhoneLinked: Boolean
        get() = phoneLinked

    override fun setHeartbeatListener(listener: PhoneLink.HeartbeatListener?) {
        this.listener = listener
    }

    override fun setCallback(callback: PhoneLink.Callback?) {
        // The same callback is registered on all three services.
        carPlayService.setCallback(callback)
        autoService.setCallback(callback)
        carLifeService.setCallback(callback)
    }

    override fun sendMusicData(data: ByteArray?, length: Int) {
        if (transport != null) {
            recordMessage.setMusicData(data, length)
            transport!!.send(recordMessage)
        }
    }

    /**
     * Routing follows the mode argument, not the stored mode field; modes other than the three
     * listed are dropped.
     */
    override fun sendData(mode: Constants.MODE, data: ByteArray) {
        when (mode) {
            Constants.MODE.CARPLAY -> carPlayService.sendSrwData(data)
            Constants.MODE.ANDROIDAUTO -> autoService.sendData(data)
            Constants.MODE.CARLIFE -> carLifeService.sendData(data)
            else -> {}
        }
    }

    override fun sendFile(path: String?, data: ByteArray?) {
        // When a transport is set, both path and data must be non-null, because the !! operators
        // throw otherwise.
        if (transport != null) {
            val file = PhoneMessage()
            file.setFile(path!!, data!!)
            transport!!.send(file)
        }
    }
}
