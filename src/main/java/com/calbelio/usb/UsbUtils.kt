package com.calbelio.usb

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import com.calbelio.b.BaseApplication
import com.calbelio.b.R
import org.greenrobot.eventbus.EventBus
import event.StatusEvent
import config.FeatureFlags
import util.DongleUtils
import util.Logger
import util.SystemClock2

class UsbUtils private constructor() {
    private var listener: StateListener? = null
    private var retryCount: Byte = 0
    private val startTime: Long
    private var registered = false
    private var usbManager: UsbManager? =
        BaseApplication.getInstance().getSystemService(Context.USB_SERVICE) as UsbManager
    private var connecting = false
    private var permissionPending = false
    private var permissionIntent: PendingIntent? = null

    interface StateListener {
        fun onState(state: Int)
    }

    private fun notifyInsert() {
        Logger.info("USB Insert")
        notifyListener(2)
    }

    private fun connectDevice(device: UsbDevice?) {
        connecting = true
        val connDev = UsbConnection.getInstance().connect(usbManager!!, device!!)
        if (connDev) {
            if (!DongleUtils.isStorageClass(device.deviceClass)) {
                notifyListener(3)
            }
        } else {
            connecting = false
            if (retryCount < 1) {
                retryCount++
                connectDongle()
                return
            } else {
                if (BaseApplication.getInstance().defaults.containsKey("u_class")) {
                    val devClass = BaseApplication.getInstance().defaults["u_class"] as Int
                    if (DongleUtils.isStorageClass(devClass)) {
                        Logger.info("Connect storage failed")
                        return
                    }
                }
                Logger.error(BaseApplication.getInstance().getString(R.string.connectBoxFailed))
                BaseApplication.getInstance().setChannel(
                    BaseApplication.getInstance().getString(R.string.connectBoxFailed)
                )
            }
        }
        retryCount = 0
    }

    private fun notifyListener(state: Int) {
        listener?.onState(state)
    }

    private fun registerReceivers(attach: Boolean) {
        Logger.info("registerUsbWithBroadcast $attach")
        if (registered) {
            return
        }
        val filter = IntentFilter()
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED) //USB remove receiver
        if (attach) {
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED) //USB attach receiver
            filter.addAction("android.hardware.usb.action.USB_STATE")
        }
        BaseApplication.getInstance().registerReceiver(attachReceiver, filter)
        permissionIntent = PendingIntent.getBroadcast(
            BaseApplication.getInstance(),
            0,
            Intent("com.calbelio.carplay.USB_PERMISSION"),
            0
        )
        BaseApplication.getInstance().registerReceiver(
            permissionReceiver,
            IntentFilter("com.calbelio.carplay.USB_PERMISSION")
        ) //USB permission receiver
        registered = true
        Logger.info("registerUsbWithBroadcast Leave")
    }

    private fun onDeviceRemoved() {
        connecting = false
        FeatureFlags.setPermissionState(-1)
        FeatureFlags.setCurrentDevice(null)
        UsbConnection.getInstance().setAttached(false)
        if (SystemClock2.isWithin(startTime, 2000)) {
            Logger.info("ignore remove")
            AufnDongle.getInstance().shutdown()
            return
        }
        notifyListener(4)
    }

    /**
     * usb attach or detach receiver, using if your device support receiver devices' attach or detach.
     */
    private val attachReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Logger.info("action:$action")
            if (action == UsbManager.ACTION_USB_DEVICE_ATTACHED) {
                //USB attach
                Logger.info("usb attached")
                if (intent.hasExtra(UsbManager.EXTRA_DEVICE)) {
                    val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                    if (device != null && device.productId == FeatureFlags.getProductId()) {
                        if (DongleUtils.isDongle(device)) {
                            return
                        }
                        Logger.info("app not matched with dongle")
                        val event = StatusEvent()
                        event.setType(275)
                        event.setMessage("insert")
                        EventBus.getDefault().post(event)
                    }
                }
            } else if (action == UsbManager.ACTION_USB_DEVICE_DETACHED) {
                //USB remove
                Logger.info("usb detached ")
                if (intent.hasExtra(UsbManager.EXTRA_DEVICE)) {
                    val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                    if (device != null && device.productId == FeatureFlags.getProductId()) {
                        if (DongleUtils.isDongle(device)) {
                            onDeviceRemoved()
                            return
                        }
                        val event = StatusEvent()
                        event.setType(275)
                        event.setMessage("remove")
                        EventBus.getDefault().post(event)
                    }
                }
                if (noDongleAttached()) {
                    onDeviceRemoved()
                }
            }
        }
    }

    /**
     * usb permission receiver
     */
    private val permissionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.calbelio.carplay.USB_PERMISSION" == intent.action) {
                synchronized(this) {
                    val device = intent.getParcelableExtra<UsbDevice>(UsbManager.EXTRA_DEVICE)
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            if (usbManager?.hasPermission(device) != true) {
                                Logger.error("permission denied for device ")
                                permissionPending = false
                                return
                            }
                            connectDevice(device)
                        } else {
                            Logger.warn("UU AUP ND")
                        }
                    } else {
                        Logger.error("permission denied for device ")
                    }
                }
            }
            permissionPending = false
        }
    }

    /**
     * connect the dongle device.
     */
    fun connectDongle(): Boolean {
        return try {
            findAndConnectDongle()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    private fun findAndConnectDongle(): Boolean {
        synchronized(this) {
            if (usbManager == null) {
                Logger.info(
                    java.lang.String.join(
                        ",",
                        "UU UA " + UsbConnection.getInstance().isConnected(),
                        permissionPending.toString() + "",
                        (usbManager == null).toString() + ""
                    )
                )
                return false
            }
            var dev = FeatureFlags.getCurrentDevice()
            if (dev == null) {
                val devices = usbManager!!.deviceList
                for (device in devices.values) {
                    Logger.info("vid:" + device.vendorId + " pid:" + device.productId)
                    val connDev = DongleUtils.isDongle(device)
                    if (connDev) {
                        Logger.info("found dongle device")
                        dev = device
                        break
                    }
                }
            }
            if (dev != null) {
                Logger.info("request connect to device")
                BaseApplication.getInstance().onUsbDeviceAttached(dev)
            }
            return dev != null
        }
    }

    /**
     * @param registerAttach - Whether to register the attach broadcast receiver or not.
     */
    fun init(registerAttach: Boolean) {
        Logger.info("uu init")
        if ("HYUNDAI".equals(Build.BOARD, ignoreCase = true)) {
            registerReceivers(true)
        } else {
            registerReceivers(registerAttach)
        }
    }

    @Synchronized
    fun noDongleAttached(): Boolean {
        if (!UsbConnection.getInstance().isConnected()) {
            return false
        }
        val devices = usbManager!!.deviceList
        for (dev in devices.values) {
            Logger.info("usb vid:" + dev.vendorId)
            val connDev = DongleUtils.isDongle(dev)
            if (connDev) {
                return false
            }
        }
        return true
    }

    fun setListener(listener: StateListener) {
        this.listener = listener
    }

    fun release() {
        Logger.info("unInit")
        connecting = false
        unregisterReceivers()
        UsbConnection.getInstance().release()
    }

    private fun unregisterReceivers() {
        if (registered) {
            BaseApplication.getInstance().unregisterReceiver(attachReceiver)
            BaseApplication.getInstance().unregisterReceiver(permissionReceiver)
        }
        registered = false
    }

    /**
     * usb attach event
     */
    @Synchronized
    fun attachDevice(d: UsbDevice?): Boolean {
        Logger.info("usbAd " + Thread.currentThread().id + "," + Thread.currentThread().name)
        if (d == null) {
            Logger.info(
                java.lang.String.join(
                    ",",
                    "usbAd with device " + UsbConnection.getInstance().isConnected(),
                    connecting.toString() + "",
                    (usbManager == null).toString() + ""
                )
            )
            return false
        }
        FeatureFlags.setCurrentDevice(d)
        BaseApplication.getInstance().defaults.put("u_class", d.deviceClass)
        notifyInsert()
        if (usbManager?.hasPermission(d) == true) {
            Logger.info("usb has Permission")
            FeatureFlags.setPermissionState(0)
            connecting = true
            connectDevice(d)
        } else {
            permissionPending = true
            FeatureFlags.setPermissionState(1)
            Logger.info("usb no Permission")
            if (BaseApplication.getInstance().getBoolean("enhanceUsb", false)) {
                usbManager?.requestPermission(d, permissionIntent)
            }
        }
        return true
    }

    companion object {
        private var instanceOrNull: UsbUtils? = null
        private val defaultInstance: UsbUtils = getInstanceFrom()!!

        @get:JvmName("getInstance")
        val instance: UsbUtils
            get() = defaultInstance

        @Synchronized
        private fun getInstanceFrom(): UsbUtils? {
            if (instanceOrNull == null) {
                instanceOrNull = UsbUtils()
            }
            return instanceOrNull
        }
    }

    init {
        startTime = SystemClock2.now()
    }
}
