/*
 * Runs a session with a USB-attached device and shares one instance through getInstance().
 * initialize() connects UsbUtils state changes and mode and heartbeat listeners to the
 * PhoneBaseService instance. sendStartCommand() starts one reader coroutine that reads packets
 * from UsbConnection and routes them by type into three bounded channels. Three dispatcher
 * coroutines empty those channels: one control packet type is parsed as text in handleData, which
 * updates service state, the mode listener, EventBus and statusCallback, and most other packets go
 * to dataCallback. A USB removal or three heartbeat errors in a row lead to shutdown(), which
 * stops all four coroutines.
 */
package com.calbelio.usb

import com.calbelio.b.BaseApplication
import com.calbelio.base.constants.Constants.MODE
import com.calbelio.phonemodule.PhoneBaseService
import config.FeatureFlags
import model.StatusEvent
import model.ViewSize
import bridge.ListItem
import bridge.UpdateItem
import packet.UpdateAdapter
import logging.Logger
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.atomic.AtomicInteger

class AufnDongle {
    private var service: ListItem? = null
    /**
     * True while the reader and dispatcher loops should keep running; startReceiveThread sets it
     * and returns early if it is already set, and shutdown or the reader's exit clears it.
     */
    private var receiving: Boolean = false
    /**
     * Set only by the heartbeat listener; isUsbConnected needs both this and a live UsbConnection.
     */
    private var connected = false
    private var initialized = false
    private var dataCallback: ((UpdateAdapter) -> Unit)? = null
    private var statusCallback: UpdateItem? = null
    private var usbStateCallback: ((Int) -> Unit)? = null
    /**
     * Counts heartbeat errors in a row; a beat, heartbeat start or stop, and USB state 3 all reset
     * it to 0.
     */
    private var errorCount = 0
    private var receiveThread: Thread? = null

    /**
     * Cleared on every USB attach or removal and set again once handleData receives a message that
     * none of the first reply checks matches.
     */
    private var ready = false
    /**
     * One instance is reused for every now-playing post, so title and artist posts share the same
     * object.
     */
    private val nowPlayingEvent = StatusEvent()

    /**
     * Sends the stop command before the start command so the device restarts its session cleanly;
     * the reader calls this after its loop ends.
     */
    private fun resumeSession() {
        Logger.debug("RW")
        sendStopCommand()
        sendStartCommand()
    }

    /**
     * Each channel buffers at most 60 packets; once one is full, send() in the reader suspends
     * until its dispatcher catches up.
     */
    private val cdpChannel = Channel<UpdateAdapter>(60)
    private val vdpChannel = Channel<UpdateAdapter>(60)
    private val adpChannel = Channel<UpdateAdapter>(60)

    /**
     * Each counter holds the packets sent into a channel but not yet received, e.g. 5 sends and 2
     * receives leave 3, which startReceiveThread drains before reading again.
     */
    private var dataCount = AtomicInteger(0)
    private var videoCount = AtomicInteger(0)
    private var audioCount = AtomicInteger(0)

    // type 3 dispatches video packets, type 4 audio packets, anything else control data
    private fun createDispatcherScope(channel: Channel<UpdateAdapter>, type: Int) =
        CoroutineScope(
            Job()
                .plus(Dispatchers.IO)
                .plus(
                    CoroutineName(
                        when (type) {
                            3 -> "VDP"
                            4 -> "ADP"
                            else -> "CDP"
                        }
                    )
                )
        ).launch {
            // The catch below also swallows the CancellationException that receive() throws when
            // the job is cancelled, so the isActive check here is what ends the loop after
            // shutdown.
            while (receiving && UsbConnection.getInstance()
                    .isConnected() && isActive
            ) {
                try {
                    val update = channel.receive()
                    // Decrementing right after receive() keeps the counter equal to the number of
                    // packets still buffered.
                    when (type) {
                        3 -> videoCount.decrementAndGet()
                        4 -> audioCount.decrementAndGet()
                        else -> dataCount.decrementAndGet()
                    }
                    // Packets of type -1437226409 are parsed in handleData, type -1437226406 is
                    // dropped, and every other type, video and audio included, goes to
                    // dataCallback.
                    when (update.getType()) {
                        -1437226409 -> handleData(update)
                        -1437226406 -> {}
                        else -> {
                            dataCallback?.invoke(update)
                        }
                    }
                } catch (e: Exception) {
                    Logger.exception(e)
                }
            }
            Logger.warn("mDispatcher exit")
        }

    private fun handleData(update: UpdateAdapter) {

        // A packet with no payload is ignored; the bytes are decoded as UTF-8 and matched by
        // substring or prefix in the order below.
        val data = update.getPayload() ?: return
        val flag = String(data)
        // Replies matched in this first group leave ready unchanged; any other message falls into
        // the final else and sets ready.
        if (flag.contains("requestHS")) {
            statusCallback?.onMessage(96)
        } else if (flag.contains("requestAT")) {
            // Bytes 9 and 10 are forwarded raw, so at least 11 bytes are required.
            if (data.size >= 11) {
                statusCallback?.onMessage(97, data[9], data[10])
            } else {
                Logger.error("error at size," + data.size + ",9");
            }
        } else if (flag.startsWith("RR_CS")) {
            statusCallback?.onData(104, data)
        } else if (flag == "ok") {
            Logger.debug("get response ok")
        } else if (flag.contains("sw_ver")) {
            service?.setState(96, flag)
            statusCallback?.onText(101, flag)
        } else if (flag.startsWith("get_fv")) {
            // Bytes 6 and 7 become four hex digits, e.g. 0x01 and 0x2A give "012A".
            val version = String.format("%02X%02X", data[6], data[7])
            statusCallback?.onText(106, version)
        } else {
            // Reached by every message outside the first group, including unknown ones, which end
            // up in the CarPlay branch.
            ready = true
            if (flag.contains("androidauto") || flag.startsWith("androidauto")) {
                service?.setState(97, MODE.ANDROIDAUTO.ordinal)
                modeListener.onMode(MODE.ANDROIDAUTO.ordinal)
                service?.startMode(MODE.ANDROIDAUTO, data)
            } else if (flag.contains("carlife")) {
                val mode = MODE.CARLIFE
                service?.setState(97, mode.ordinal)
                modeListener.onMode(mode.ordinal)
                // With at least 11 bytes and both 16-bit values nonzero, only the video size is
                // reported and CarLife is not started; otherwise startMode runs with the raw data.
                if (data.size >= 11 && ((data[7].toInt() != 0 || data[8].toInt() != 0) && (data[9].toInt() != 0 || data[10].toInt() != 0))) {
                    // Big-endian 16-bit value, e.g. bytes 0x07 and 0x80 give 0x780 = 1920; the
                    // masks stop sign extension of negative bytes.
                    val width = (((data[7].toInt() shl 8) and 0xffff) or (data[8].toInt() and 0xff))
                    val height = (((data[9].toInt() shl 8) and 0xffff) or (data[10].toInt() and 0xff))
                    statusCallback?.onVideoSize(width, height)
                } else {
                    service?.startMode(MODE.CARLIFE, data)
                }
            } else if (flag.contains("IAP2_NP_TITLE")) {
                nowPlayingEvent.setType(301)
                // The text after the first 18 characters is posted; a shorter message throws, the
                // dispatcher loop catches it and nothing is posted.
                nowPlayingEvent.setText(flag.substring(18))
                EventBus.getDefault().post(nowPlayingEvent)
            } else if (flag.contains("IAP2_NP_ARTIST")) {
                nowPlayingEvent.setType(302)
                nowPlayingEvent.setText(flag.substring(19))
                EventBus.getDefault().post(nowPlayingEvent)
            } else if (flag.startsWith("startWork")) {
                Logger.debug("startWork")
                statusCallback?.onMessage(103)
                FeatureFlags.setWorking(true)
                sendStartCommand()
            } else if (flag.contains("boxStart")) {
                modeListener.onStatus(199)
            } else if (flag.contains("minAppVersion_")) {
                // The prefix is 14 characters, so this passes the rest of the message when the
                // message begins with it.
                statusCallback?.onNotice(0, flag.substring(14))
            } else if (flag.contains("ACT")) {
                statusCallback?.onNotice(1, null)
            } else if (flag.contains("atype_")) {
                // "atype_" is 6 characters, so a size of 7 means exactly one value byte follows
                // it.
                if (data.size == 7) {
                    service?.setState(99, data[6])
                    statusCallback?.onMessage(98, data[6])
                }
            } else if (flag.contains("android_link_type=")) {
                // The prefix is 18 characters, so byte 18 is the only byte after it.
                if (data.size == 19) {
                    service?.setState(99, data[18])
                    statusCallback?.onMessage(98, data[18])
                }
            } else if (flag.contains("wifi_module=")) {
                // The prefix is 12 characters, so byte 12 is the single value byte.
                if (data.size == 13) {
                    statusCallback?.onMessage(99, data[12])
                }
            } else if (flag.contains("bt_wl_done")) {
                service?.onWirelessBluetoothDone()
            } else if (flag.contains("DrivePlay-") || flag.contains("CarPlay-")) {
                // Keeps the first 14 or 12 characters of the whole message; when both markers
                // occur, the DrivePlay- check wins.
                val tmpBtName = when {
                    flag.contains("DrivePlay-") -> {
                        flag.substring(0, 14)
                    }

                    flag.contains("CarPlay-") -> {
                        flag.substring(0, 12)
                    }

                    else -> flag
                }
                Logger.debug("btName:" + tmpBtName)
                service?.setState(101, tmpBtName)
                statusCallback?.onText(100, tmpBtName)
            } else if (flag.startsWith("check_update")) {
                statusCallback?.onData(105, data)
            } else if (flag.startsWith("download_")) {
                statusCallback?.onData(107, data)
            } else if (flag.startsWith("box_log_changed")) {
                statusCallback?.onNotice(2, null)
            } else {
                // Any message no earlier check matches selects CarPlay and passes the raw payload
                // on.
                service?.setState(97, MODE.CARPLAY.ordinal)
                modeListener.onMode(MODE.CARPLAY.ordinal)
                service?.startMode(MODE.CARPLAY, data)
            }
        }
    }

    fun initialize(): Boolean {
        service = PhoneBaseService.getInstance()
        // State 3 marks the device attached and starts a session; state 4 marks it removed and
        // shuts everything down.
        UsbUtils.getInstance().setListener(object : UsbUtils.StateListener {
            override fun onState(state: Int) {
                when (state) {
                    3 -> {
                        Logger.debug("usb ready")
                        errorCount = 0
                        service?.setState(100, true)
                        // Cleared so isReadyToConnect stays false until the device sends a mode
                        // message again.
                        ready = false
                        requestSoftwareVersion()

                    }

                    4 -> {
                        Logger.debug("usb remove")
                        service?.setState(96, "null")
                        service?.setState(100, false)
                        shutdown()
                        ready = false
                    }
                }
                // Invoked after the local handling for every state, including states not listed
                // above.
                usbStateCallback?.invoke(state)
            }
        })
        service?.setModeListener(modeListener)
        service?.setConnection(UsbConnection.getInstance())
        service?.setHeartbeatListener(heartbeatListener)
        // sendStartCommand refuses to run until this flag is set.
        initialized = true
        return true
    }

    fun isReadyToConnect(): Boolean {
        // Requires a heartbeat-confirmed link, a mode message received since the last attach, and
        // the service's own session check.
        return isUsbConnected() && ready && service?.isSessionReady() == true
    }

    fun isServiceAvailable(): Boolean {
        return service?.isAvailable() == true
    }

    fun isUsbConnected(): Boolean {
        return connected && UsbConnection.getInstance().isConnected()
    }

    fun setDataCallback(f: ((UpdateAdapter) -> Unit)?) {
        dataCallback = f
    }

    fun setCallback(g: UpdateItem?) {
        statusCallback = g
    }

    fun setUsbStateCallback(h: ((Int) -> Unit)?) {
        usbStateCallback = h
    }

    fun selectFunction(function: Int) {
        // Commands are dropped silently when the service reports it is not available.
        if (!isServiceAvailable()) return
        Logger.debug("function:" + function)
        service?.sendCommand(163, function)
    }

    fun requestInfo() {
        service?.sendCommand(162, null)
    }

    fun requestStatus() {
        // Requires both a live USB link and a service set by initialize; otherwise nothing is
        // sent.
        if (UsbConnection.getInstance()
                .isConnected() && service != null
        ) {
            statusCallback?.onMessage(102)
            service?.sendCommand(161, null)
        }
    }


    fun requestSoftwareVersion() {
        // Only starts the session through sendStartCommand when the link is up; no separate
        // request is sent from here.
        if (UsbConnection.getInstance().isConnected()) {
            Logger.debug("req sw")
            sendStartCommand()
        }
    }

    fun stopSession() {
        sendStopCommand()
    }

    fun clear() {}

    fun sendData(event: String?, data: ByteArray) {
        service?.sendData(event, data)
    }


    /**
     * These setOption wrappers return null rather than Unit when initialize has not set a service.
     */
    fun sendInt11(value: Int): Unit? {
        return service?.setOption(11, value)
    }

    fun sendInt13(value: Int): Unit? {
        return service?.setOption(13, value)
    }

    fun sendInt10(value: Int): Unit? {
        return service?.setOption(10, value)
    }

    fun sendBool15(microphone: Boolean) {
        service?.setOption(15, microphone)
    }

    fun sendString9(value: String) {
        service?.setOption(9, value)
    }

    fun sendInt5(value: Int): Unit? {
        return service?.setOption(5, value)
    }

    fun sendZero14(): Unit? {
        return service?.setOption(14, 0)
    }

    fun sendBool0(autoWifi: Boolean) {
        service?.setOption(0, autoWifi)
    }

    fun sendInt8(value: Int) {
        service?.setOption(8, value)
    }

    fun sendString7(text: String) {
        service?.setOption(7, text)
    }

    fun sendBool98(urlMode: Boolean) {
        service?.setState(98, urlMode)
    }

    fun sendPair6(width: Int, height: Int) {
        // Width and height travel to the service as one ViewSize option.
        val sz = ViewSize(width, height)
        service?.setOption(6, sz)
    }

    fun sendBool164(status: Boolean): Unit? {
        return service?.sendCommand(164, status)
    }

    fun sendBytes(data: ByteArray, len: Int): Unit? {
        return service?.sendBytes(data, len)
    }

    fun sendBool1(status: Boolean): Unit? {
        return service?.setOption(1, status)
    }

    fun sendBool165(status: Boolean): Unit? {
        return service?.sendCommand(165, status)
    }

    fun sendTriple(x: Int, y: Int, z: Int): Unit? {
        return service?.sendValues(x, y, z)
    }

    fun sendBool12(btwifi: Boolean): Unit? {
        return service?.setOption(12, btwifi)
    }

    fun sendPair2(cmd: Int, event: Int) {
        // The ViewSize carries cmd and event here, not dimensions.
        val sz = ViewSize(cmd, event)
        service?.setOption(2, sz)
    }

    @Synchronized
    fun startReceiveThread() {
        if (receiving) return
        receiving = true
        receiveJob = CoroutineScope(
            Job().plus(Dispatchers.IO).plus(CoroutineName("usbReceive"))
        ).launch {
            var adapter = UpdateAdapter()
            var exitFlag = 0
            Logger.debug("runUsbReceiveDataThread")

            // Discards packets left from an earlier session so that stale frames never reach the
            // new dispatchers.
            while (dataCount.get() > 0) {
                cdpChannel.tryReceive()
                dataCount.decrementAndGet()
            }
            while (videoCount.get() > 0) {
                vdpChannel.tryReceive()
                videoCount.decrementAndGet()
            }
            while (audioCount.get() > 0) {
                adpChannel.tryReceive()
                audioCount.decrementAndGet()
            }
            while (receiving && UsbConnection.getInstance()
                    .isConnected() && isActive
            ) {
                // After a failed read the same adapter is reused; a fresh one is allocated only
                // after the previous adapter was handed to a channel.
                if (exitFlag == 0) {
                    adapter = UpdateAdapter()
                }

                val ret =
                    UsbConnection.getInstance().read(adapter)
                // A negative return counts as a failed read and the loop retries; -2 also logs how
                // many packets are waiting in each channel.
                if (ret < 0) {
                    if (ret == -2) {
                        Logger.debug("dc:" + dataCount.get() + " vc:" + videoCount.get() + " ac:" + audioCount.get());
                    }
                    // reuse the same packet for the next read
                    adapter.reset()
                    exitFlag = 1
                    continue
                }
                // send() suspends when the target channel already holds 60 packets, which slows
                // reading to the dispatchers' pace.
                when (adapter.getType()) {
                    // video packet
                    -1437226408 -> {
                        videoCount.incrementAndGet()
                        vdpChannel.send(adapter)
                    }
                    // audio packet
                    -1437226407 -> {
                        audioCount.incrementAndGet()
                        adpChannel.send(adapter)
                    }
                    else -> {
                        dataCount.incrementAndGet()
                        cdpChannel.send(adapter)
                    }
                }
                // The adapter just sent now belongs to a dispatcher, so the next read must not
                // overwrite it.
                exitFlag = 0
            }
            Logger.debug("AD_UsbReceiveDataThread isReceiveRunning:" + receiving + ",usb:" + UsbConnection.getInstance()
                .isConnected())
            // The restart path runs only if the loop ended while the session was still meant to
            // run.
            if (receiving && UsbConnection.getInstance()
                    .isConnected() && isActive
            ) {
                resumeSession()
                startReceiveThread()
            } else {
                receiving = false
            }
        }
        // Each dispatcher gets its own Job with no parent, so it is stopped only through the Job
        // stored in these fields.
        cdpJob = createDispatcherScope(cdpChannel, 0)
        vdpJob = createDispatcherScope(vdpChannel, 3)
        adpJob = createDispatcherScope(adpChannel, 4)
    }

    private var receiveJob: Job? = null
    private var cdpJob: Job? = null
    private var vdpJob: Job? = null
    private var adpJob: Job? = null


    /**
     * Commands 164 and 165 are sent first, while the service is still in use; then clearing
     * receiving and cancelling the jobs ends the loops.
     */
    fun shutdown() {
        sendBool164(false)
        sendBool165(false)

        receiving = false
        cdpJob?.cancel()
        vdpJob?.cancel()
        adpJob?.cancel()
        receiveJob?.cancel()

        receiveThread?.interrupt()
        receiveThread = null

        // Sends command 160 with false to the device.
        stopSession()
    }

    fun release() {
        // Clears service states 96 and 101 and state 98 before resetting the USB connection.
        service?.setState(96, null)
        service?.setState(101, null)
        sendBool98(false)
        UsbConnection.getInstance().reset()
    }

    fun getDeviceVersion(): String? {
        return service?.getVersion()
    }

    fun getDeviceName(): String? {
        return service?.getName()
    }

    fun sendRequest167() {
        service?.sendCommand(167, null)
    }

    /**
     * Tracks link health from the service's heartbeat; start and stop set connected, and each beat
     * clears the error count.
     */
    private val heartbeatListener = object : ListItem.HeartbeatListener {
        override fun onStart() {
            Logger.debug("heartbeat start")
            connected = true
            errorCount = 0
        }

        override fun onStop() {
            Logger.debug("heartbeat stop")
            connected = false
            errorCount = 0
            UsbConnection.getInstance().reset()
        }

        override fun onBeat() {
            errorCount = 0
        }

        // Three errors with no beat in between mark the link lost, report state 5 to
        // usbStateCallback and shut the session down.
        override fun onError() {
            errorCount += 1
            Logger.debug("heartbeat error")
            if (errorCount >= 3) {
                connected = false
                service?.setState(100, false)
                stopSession()
                usbStateCallback!!.invoke(5)
                errorCount = 0
                shutdown()
            }
        }
    }

    /**
     * Forwards every mode-listener callback unchanged to statusCallback, or drops it when no
     * callback is set.
     */
    private val modeListener = object : ListItem.ModeListener {
        override fun onEvent(event: Int) {
            statusCallback?.onEvent(event)
        }

        override fun onCommand(command: Int) {
            statusCallback?.onCommand(command)
        }

        override fun onStatus(status: Int) {
            statusCallback?.onStatus(status)
        }

        override fun onValue(value: Int) {
            statusCallback?.onValue(value)
        }

        override fun onOption(option: Int) {
            statusCallback?.onOption(option)
        }

        override fun onType(type: Int) {
            statusCallback?.onType(type)
        }

        override fun onFlag(flag: Int) {
            statusCallback?.onFlag(flag)
        }

        override fun onMode(sign: Int) {
            statusCallback?.onMode(sign)
        }
    }


    /**
     * Shares the class lock with startReceiveThread, so starting the reader and sending the start
     * command cannot interleave with another start.
     */
    @Synchronized
    private fun sendStartCommand() {
        if (!initialized) {
            Logger.error("not init!")
            return
        }
        // When the "back_connection" setting is false, starting is allowed only while readyFlag is
        // set; the setting defaults to true.
        if (!BaseApplication.instance.getBoolean("back_connection", true)) {
            if (!BaseApplication.instance.readyFlag.get()) {
                Logger.warn("not allow background connection");
                return
            }
        }

        // Does nothing if a reader is already running, so repeated starts only resend command 160.
        startReceiveThread()
        service?.sendCommand(160, true)
        statusCallback?.onMessage(102)
    }

    private fun sendStopCommand() {
        service?.sendCommand(160, false)
    }


    /**
     * Holds a lazily created single instance; creation is synchronized so concurrent first calls
     * get the same object.
     */
    companion object {
        private var instance: AufnDongle? = null

        @Synchronized
        private fun createInstance(): AufnDongle {
            instance ?: run {
                instance = AufnDongle()
            }
            return instance!!
        }

        fun getInstance(): AufnDongle {
            return createInstance()
        }

    }
}
