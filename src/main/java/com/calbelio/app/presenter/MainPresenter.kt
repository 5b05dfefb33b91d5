/*
 * Acts as a single shared presenter between the connection controller, the active video decoder
 * and the main screen. It turns decoder and phone-state callbacks into numbered UI messages, maps
 * view touches and key presses into device coordinates and key codes, and decides when to push a
 * new resolution to the device. init() runs once, from setCallbackTarget or the first positive
 * onViewSizeChanged, to register with the controller and hook the decoder callbacks. UI messages
 * go to the Handler when one is set, otherwise to ViewCallback.sendMessage. A 3-second polling
 * Timer watches connection progress until onScreenReceived or a disconnect cancels it.
 */
package com.calbelio.app.presenter

import android.content.Context
import android.graphics.Point
import android.hardware.g.G
import android.os.Build
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.view.View
import com.calbelio.app.App
import com.calbelio.app.AppHandler
import com.calbelio.app.Controller
import com.calbelio.app.R
import com.calbelio.app.decoder.DecoderManager
import com.calbelio.app.utils.DisplayUtils
import com.calbelio.app.utils.PrefsHelper
import com.calbelio.b.BaseApplication
import com.calbelio.b.constants.Constants.DECODERS
import com.calbelio.b.constants.Constants.MODE
import com.calbelio.b.interfaces.IViewDecoder
import config.FeatureFlags
import event.EventMessage
import event.StatusEvent
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import listener.ConnectionListener
import listener.ViewCallback
import listener.ViewSizeListener
import org.greenrobot.eventbus.EventBus
import util.DeviceConfig
import util.Logger
import util.SystemClock2

/**
 * MainPresenter - 主界面视图呈现器
 *
 * 负责处理主界面的业务逻辑：
 * 1. 管理设备连接的生命周期与连接超时
 * 2. 处理屏幕显示和分辨率逻辑
 * 3. 管理解码器状态和事件分发
 * 4. 处理触摸事件和按键事件
 *
 * 实现接口：
 * - ConnectionListener: 接收连接状态回调（如屏幕接收、连接断开等）
 * - ViewSizeListener: 接收视图尺寸变化回调
 */
class MainPresenter : ConnectionListener, ViewSizeListener {
    /**
     * UI target used as the fallback message sink whenever handler is null; cleared by release().
     */
    private var callback: ViewCallback? = null
    private var handler: Handler? = null
    /**
     * Captured in onStart; when true, onScreenReceived schedules message 263 after 50 ms on first
     * establishment.
     */
    private var wasConnectedOnStart: Boolean = false
    /**
     * screenReceived is set on every onScreenReceived call, while connectionEstablished only flips
     * once per onStart/onStop cycle; both are cleared by the disconnect branch of
     * onPhoneStateChanged.
     */
    private var screenReceived: Boolean = false
    private var connectionEstablished: Boolean = false
    /**
     * Video size used to scale touches in the default mode; if still zero or negative there,
     * handleTouchEvent reloads it from FeatureFlags.videoSize().
     */
    private var mWidth: Int = 0
    private var mHeight: Int = 0
    /**
     * Time of the last accepted touch; drives the 15 ms down-event throttle and the 1500 ms
     * "recent touch" checks in onPhoneStateChanged.
     */
    private var mTouchTime: Long = 0
    /**
     * Refreshed by several events and key handling; onScreenReceived only reacts to a non-running
     * screen when more than 500 ms have passed since it.
     */
    private var lastEventTime: Long = 0
    /**
     * Guards init() so the listener and decoder callbacks are registered only once per instance.
     */
    private var initialized = false
    private var videoActive: Boolean = false
    /**
     * True between onStart and onStop; onScreenReceived only establishes the connection while it
     * is set.
     */
    private var running: Boolean = false
    /**
     * Whether the current view size has been pushed to the device; reset by a decoder change so
     * the next onViewSizeChanged resends even if the size is unchanged.
     */
    private var resolutionSent = false
    /**
     * connectAttempts counts timer ticks without an established connection and is reset to zero
     * whenever the timer is cancelled.
     */
    private var connectTimer: Timer? = null
    private var connectAttempts: Int = 0
    /**
     * Last resolution sent to the device (or seeded from the screen when locked); zero means not
     * yet known.
     */
    private var lastViewWidth: Int = 0
    private var lastViewHeight: Int = 0
    /**
     * Starts at -1 until the first handled phone-state event; readers see the recorded code, not
     * always the raw event.
     */
    private var lastStateCode: Int = -1

    /**
     * Single instances created in init() and mutated in place before every post, so subscribers
     * receive the same object each time.
     */
    private var statusEvent: StatusEvent? = null
    private var resolutionEvent: EventMessage? = null

    /**
     * Set in onResume and read in onStop to log stops that occur within one second of resuming.
     */
    private var resumeTime: Long = 0
    private var stopTimer: Timer? = null
    private var selectedIndex = -1

    /**
     * 注册解码器变更监听器
     *
     * 当解码器类型发生变化时，需要重新发送分辨率信息给设备端
     */
    private fun registerDecoderListener() {
        // Replaces any decoder listener set earlier, so only this presenter hears decoder changes.
        DecoderManager.setDecoderListener(object : DecoderManager.DecoderListener {
            override fun onDecoderChanged(decoder: DECODERS) {
                Logger.debug("MP onDecoderChanged $decoder")
                // Clearing this forces onViewSizeChanged to send the resolution again for the new
                // decoder.
                resolutionSent = false
                callback?.onDecoderChanged(decoder)
            }
        })
    }

    /**
     * 注册解码器回调接口
     *
     * 处理解码器各种状态事件：
     * - 提示信息
     * - 视频尺寸变化
     * - 解码器状态变更（启动、停止、重启等）
     */
    private fun registerDecoderCallbacks() {
        DecoderManager.setViewDecoderCallback(object : IViewDecoder.ViewDecoderCallback {
            /**
             * 解码器提示信息回调
             * @param info 提示信息
             */
            override fun onInfo(info: String?) {
                App.getInstance().showMessage(info)
            }

            /**
             * 当视频尺寸变化时回调
             * @param width 新的宽度
             * @param height 新的高度
             */
            override fun onVideoSizeChanged(width: Int, height: Int) {
                Logger.debug("OVSC :$width $height")
                this@MainPresenter.onVideoSizeChanged(width, height)
            }

            /**
             * 当解码器状态发生变化时回调
             * @param state 当前解码器状态
             */
            override fun onStateChanged(state: IViewDecoder.State?) {
                // 根据不同的解码器状态记录相应日志并执行相应操作
                val msg = when (state) {
                    IViewDecoder.State.UNSUPPORTED -> {
                        // 解码器不支持，延迟发送错误提示
                        if (handler != null) {
                            // Message 259 is delayed 1 s so that a START state arriving in that
                            // window can remove it before it is handled.
                            val message = Message()
                            message.what = 259
                            message.obj = "Decoder not support!"
                            handler!!.sendMessageDelayed(message, 1000)
                        }
                        return
                    }

                    IViewDecoder.State.KEYFRAME -> {
                        // 请求关键帧
                        Controller.getInstance()
                            .requestKeyFrame()
                        return
                    }

                    // Removing any pending 259 cancels the delayed unsupported-decoder notice
                    // queued above.
                    IViewDecoder.State.START -> {
                        // 解码器启动
                        Logger.debug("decoder start")
                        handler?.removeMessages(259)
                        return
                    }

                    IViewDecoder.State.SHOW -> {
                        // 首帧显示延迟
                        "first frame show delay:"
                    }

                    IViewDecoder.State.STOP -> {
                        // 解码器停止
                        "decoder stop"
                    }

                    // Posts 258 either through the handler or the callback, then blocks the
                    // calling thread for 200 ms before notifying the app with "MP_RST".
                    IViewDecoder.State.RESTART -> {
                        // 解码器重启
                        Logger.debug("MP_RESTART")
                        if (handler != null) {
                            handler!!.sendEmptyMessage(258)
                        } else {
                            callback?.sendMessage(258, 0)
                        }
                        SystemClock.sleep(200)
                        App.getInstance().handleEvent("MP_RST", false)
                        return
                    }

                    else -> {
                        return
                    }
                }
                Logger.debug(msg)
            }
        })
    }

    /**
     * 取消连接定时器
     */
    @Synchronized
    private fun cancelConnectTimer() {
        // Safe to call with no timer running; also resets the attempt counter so a later
        // startConnectTimer begins from zero.
        connectTimer?.cancel()
        connectTimer = null
        connectAttempts = 0
    }

    /**
     * Only on API 29 (Q) and above; earlier versions skip the app state refresh.
     */
    private fun refreshPlatformState() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            App.getInstance().refreshState()
        }
    }

    /**
     * 发送触摸事件
     *
     * 将触摸坐标根据不同的映射模式进行坐标转换，然后发送给设备端
     *
     * @param x 触摸点X坐标
     * @param y 触摸点Y坐标
     * @param w 视图宽度
     * @param h 视图高度
     * @param actionDown 触摸动作标志（为true时限制15ms内的重复事件）
     */
    fun handleTouchEvent(x: Float, y: Float, w: Int, h: Int, actionDown: Boolean) {
//        限制频繁触控处理
        if (actionDown && SystemClock2.isWithin(mTouchTime, 15)) return
        // Events with actionDown false are never throttled, so only repeated down events within 15
        // ms of the previous touch are dropped.
        mTouchTime = SystemClock2.now()
        val controller = Controller

        when (controller.getInstance().getMode()) {
            MODE.ANDROIDAUTO -> {
                // A decoder with a fixed size, or the speedMode preference, switches from
                // last-view scaling to scaling by the shared video size.
                val decoder = DecoderManager.currentDecoder()
                //            是否使用解码器的固定尺寸
                val useDecoderSize = (decoder != null && decoder.isSizeFixed())
                //            是否是高速模式
                val speedMode = App.getInstance().getOrLoad("speedMode", false) as Boolean
                // Example: x=300 in a 600-wide view with lastViewWidth 1200 gives mx =
                // 300*1200/600 = 600.
                if (!useDecoderSize && !speedMode) {
//                变换坐标
                    val mx = (x * lastViewWidth) / w
                    val my = (y * lastViewHeight) / h
                    controller.getInstance()
                        .sendTouch(mx.toInt(), my.toInt(), if (actionDown) 1 else 0)
                } else {
                    val mx = x * (FeatureFlags.videoSize()
                        .getWidth().toFloat() / w)
                    val my = y * (FeatureFlags.videoSize()
                        .getHeight().toFloat() / h)
                    controller.getInstance()
                        .sendTouch(mx.toInt(), my.toInt(), if (actionDown) 1 else 0)
                }
            }

            // Coordinates are always mapped into an 800x480 space; when not vertical, the divisor
            // is the last sent view size rather than the current view size.
            MODE.CARLIFE -> {
                val mx: Float
                val my: Float
                if (!controller.getInstance().isVertical()) {
                    // Example: x=640 with lastViewWidth 1280 gives mx = 640*800/1280 = 400.
                    mx = (x * 800) / lastViewWidth
                    my = (y * 480) / lastViewHeight
                } else {
                    mx = (x * 800) / w
                    my = (y * 480) / h
                }
                controller.getInstance()
                    .sendTouch(mx.toInt(), my.toInt(), if (actionDown) 1 else 0)
            }

            else -> {
                if (!actionDown) {
                    Logger.debug("h264:" + mWidth + "," + mHeight + "\nview:"
                            + w + "," + h + "\npoint:" + x + "," + y)
                }
                // Falls back to the shared video size when no positive size has been recorded yet.
                if (mWidth <= 0 || mHeight <= 0) {
                    mWidth = FeatureFlags.videoSize().getWidth()
                    mHeight = FeatureFlags.videoSize().getHeight()
                }
                // Example: mWidth 1280, view width 640, x=100 gives mx = 100*(1280/640) = 200.
                val mx = x * (mWidth.toFloat() / w)
                val my = y * (mHeight.toFloat() / h)
                controller.getInstance()
                    .sendTouch(mx.toInt(), my.toInt(), if (actionDown) 1 else 0)
            }
        }
    }

    /**
     * 视频尺寸变化回调
     *
     * 当解码器报告视频尺寸变化时调用
     *
     * @param width 新的视频宽度
     * @param height 新的视频高度
     */
    fun onVideoSizeChanged(width: Int, height: Int) {
        if (width > 0 && height > 0) {
            val screenSize: Point? = DisplayUtils.getRealScreenSize(BaseApplication.getInstance())
            //            国产车机返回屏幕尺寸异常修正，固定为1280x480
            if (Build.BRAND == "VENUCIA" && Build.MANUFACTURER == "HSAE" && Build.PRODUCT == "322MC") {
                // For one specific brand, manufacturer and product combination, the size is forced
                // to 1280x480 when the real screen reads 1280x480 or cannot be read; otherwise the
                // decoder size is kept.
                if ((screenSize != null && screenSize.x == 1280 && screenSize.y == 480) || screenSize == null) {
                    Logger.debug("fixed venucia")
                    mWidth = 1280
                    mHeight = 480
                } else {
                    mWidth = width
                    mHeight = height
                }
            } else {
                mWidth = width
                mHeight = height
            }
            Logger.debug("video size:$mWidth,$mHeight")
            callback?.onVideoSizeChanged(mWidth, mHeight)
        }
        // The shared video size is overwritten with the raw decoder values even when they are not
        // positive or were overridden above.
        FeatureFlags.videoSize().setWidth(width)
        FeatureFlags.videoSize().setHeight(height)
        if (DeviceConfig.shouldLockResolution()) {
            App.getInstance().saveValue("lock_resolution", true)
        }
        // Posts status code 273 after every call, including ones with non-positive sizes.
        postStatusEvent(273, null)
    }

    /**
     * 启动视频显示
     *
     * 通知设备端开始传输视频数据
     */
    fun startVideo() {
        Logger.debug("MP_VC")
        val controller = Controller
        controller.getInstance().setVideoEnabled(true)
        videoActive = true
        controller.getInstance().requestKeyFrame()
    }

    /**
     * 停止视频显示
     *
     * 停止接收和解码视频数据
     */
    fun stopVideo() {
        Logger.debug("MP_VD")
        Controller.getInstance().setVideoEnabled(false)
        val decoder = DecoderManager.currentDecoder()
        if (decoder != null) {
            decoder.stop()
        }
        videoActive = false
    }

    /**
     * 发送分辨率变化事件
     *
     * @param reason 变化原因
     * @param resolution 分辨率信息
     */
    fun postResolutionEvent(reason: String?, resolution: String?) {
        // Uses the shared resolutionEvent created in init(), setting reason as key and the size
        // text as value.
        resolutionEvent!!.setKey(reason)
        resolutionEvent!!.setValue(resolution)
        EventBus.getDefault().post(resolutionEvent)
    }

    /**
     * 发送状态事件
     *
     * @param eventCode 事件代码
     * @param payload 事件载荷数据
     */
    @Synchronized
    fun postStatusEvent(eventCode: Int, payload: String?) {
        // Mutates the shared statusEvent under the instance lock before posting it on the default
        // EventBus.
        statusEvent?.setCode(eventCode)
        statusEvent?.setMessage(payload)
        EventBus.getDefault().post(statusEvent)
    }

    /**
     * 附加视觉视图
     *
     * 将视图交给解码器进行渲染，尺寸至少为800x480且为偶数
     *
     * @param visualView 视觉视图对象
     */
    fun attachView(visualView: Any?) {
        Logger.debug("SDV " + Controller.getInstance().isConnected())
        if (visualView != null) {
            // Example: a 799x481 view becomes 800x481 after the minimum clamp, then 800x482 after
            // rounding odd sides up.
            var width: Int = (visualView as View).width
            var height: Int = visualView.height
            if (width < 800) {
                width = 800
            }
            if (height < 480) {
                height = 480
            }
            if (width % 2 == 1) {
                width = width + 1
            }
            if (height % 2 == 1) {
                height = height + 1
            }
            val decoder = DecoderManager.currentDecoder()
            decoder?.setDisplay(visualView, width, height)
        }
    }

    /**
     * 设置选中索引
     */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    /**
     * 设置Handler
     */
    fun setHandler(handler: Handler?) {
        this.handler = handler
    }

    /**
     * 启动连接定时器
     *
     * 用于监控连接超时情况
     */
    @Synchronized
    fun startConnectTimer() {
        // On API 29 and above, no timer is started while the app is in the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !App.getInstance().foreground().get()) {
            return
        }
        // Cancelling first means a second call restarts the attempt count instead of running two
        // timers.
        cancelConnectTimer()
        connectTimer = Timer("P_CC")
        // Ticks only advance connectAttempts while isConnectionEstablished() is false; once
        // established, ticks do nothing until the timer is cancelled.
        val task: TimerTask = object : TimerTask() {
            override fun run() {
                if (!isConnectionEstablished()) {
                    // With ticks at 0 s, 3 s, 6 s and so on, this fires on the tick at 15 s if the
                    // connection is still pending, and only shows the message in the foreground.
                    if (connectAttempts == 5) {
                        if (App.getInstance().foreground().get()) {
                            App.getInstance()
                                .showMessage(BaseApplication.getInstance().getString(
                                        R.string.connecting
                                    )
                                )
                        }
                    }
                    // Reached on the tick at 39 s: notifies the UI with 13, cancels this timer
                    // from its own thread, disconnects and records "connect failed" as the user
                    // token.
                    if (connectAttempts >= 13) {
                        //超时了,请求断开
                        Logger.error("connect timeout,request disconnect!")
                        handler?.sendEmptyMessage(13)
                            ?: run {
                                callback?.sendMessage(13, 0)
                            }
                        cancelConnectTimer()
                        Controller.getInstance().disconnect()
                        BaseApplication.getInstance().setUserToken("connect failed")
                        return
                    }
                    connectAttempts++
                }
            }
        }
        // First run is immediate, then every 3000 ms on the "P_CC" timer thread.
        connectTimer!!.schedule(task, 0, 3000)
    }

    /**
     * 释放资源
     */
    fun release() {
        // Only drops the UI references; the controller and decoder registrations made in init()
        // remain in place.
        this.callback = null
        this.handler = null
    }

    /**
     * 视图尺寸变化回调实现
     */
    @Synchronized
    override fun onViewSizeChanged(width: Int, height: Int, forceUpdate: Boolean) {
        // Non-positive sizes are ignored entirely.
        if (width > 0 && height > 0) {
            Logger.debug("setViewSize width:$width,height:$height  $forceUpdate")
            var lockResolution: Boolean =
                App.getInstance().getBoolean("lock_resolution", false)
            val lastOrientation: Boolean =
                BaseApplication.getInstance().getBoolean("last_is_vertical", false)
            // Compares the stored "last_is_vertical" value with the current orientation; a change
            // clears the resolution lock and resets "resolution" to "Automatic".
            val isRotated = (lastOrientation != Controller.getInstance().isVertical())
            if (isRotated) {
                // 如果方向改变，则认为屏幕旋转了
                Logger.debug("screen is rotated")
                App.getInstance().saveValue("lock_resolution", false)
                App.getInstance().saveValue("resolution", "Automatic")
                lockResolution = false
            }
            Logger.debug("SVS $lockResolution,$isRotated")

            // 是否显示导航栏或状态栏的偏好设置
            val hideNavigationBar =
                App.getInstance()
                    .getBoolean("showNavigationBar",
                        Controller.getInstance().isVertical()
                    ) ||
                        App.getInstance()
                            .getBoolean("showStatusBar",
                                Controller.getInstance().isVertical()
                            )
            // With the lock on, nothing is sent; the last view size is only seeded from the
            // aligned screen size if it is still unknown.
            if (lockResolution) {
                if (lastViewWidth <= 0 || lastViewHeight <= 0) {
                    lastViewWidth = DisplayUtils.alignSize(DisplayUtils.screenWidth())
                    lastViewHeight = DisplayUtils.alignSize(DisplayUtils.screenHeight())
                }
                Logger.info("lock size")
                return
            }
//            计算分辨率大小
            DisplayUtils.computeResolution(Controller.getInstance().isVertical(), lastOrientation, hideNavigationBar, width, height, true)
            //保存真实分辨率
            if (lastViewWidth == 0 || lastViewHeight == 0) {
                // The first positive size seeds both the video and last view sizes and triggers
                // init() if it has not run yet.
                mWidth = width
                mHeight = height
                lastViewWidth = width
                lastViewHeight = height
                if (!initialized) {
                    init()
                }
            }
            // Resolution changes are pushed only while the controller reports no connection.
            val phoneConnected = Controller.getInstance().isConnected()
            if (!phoneConnected) {
                val changed = lastViewWidth != width || lastViewHeight != height
                Logger.debug("lastSetViewWidth:" + lastViewWidth +
                        " mRealWidth:" + width +
                        ",lastSetViewHeight:" + lastViewHeight +
                        " mRealHeight:" + height)
                // Example: on the first call lastViewWidth was just seeded to width, so changed is
                // false, but resolutionSent is false and the size is still sent once.
                if (changed || !resolutionSent) {
                    Controller.getInstance()
                        .setResolution(width, height)
                    // forceUpdate still sends the resolution to the controller but skips the
                    // "resolutionChanged" event.
                    if (!forceUpdate) {
                        postResolutionEvent(
                            "resolutionChanged",
                            "" + width + "x" + height
                        )
                    }
                    mWidth = width
                    mHeight = height
                    lastViewWidth = width
                    lastViewHeight = height
                    resolutionSent = true
                }
                // 如果分辨率发生变化，则向控制器发送设置变更事件
                if (changed) {
                    // Only a real size change notifies the controller of a settings change; a
                    // first-time send does not.
                    Logger.debug("settingChanged")
                    Controller.getInstance().notifySettingChanged()
                }
            }
        }
    }

    /**
     * 分发消息
     */
    override fun dispatchMessage(eventCode: Int) {
        // Event code 6 is delayed by 1 s on the handler; all other codes go out at once, and the
        // callback fallback never delays.
        val handler1 = handler
        if (handler1 != null) {
            if (eventCode == 6) {
                handler1.sendEmptyMessageDelayed(eventCode, 1000)
            } else {
                handler1.sendEmptyMessage(eventCode)
            }
        } else {
            callback?.sendMessage(eventCode, 0)
        }
    }

    /**
     * 设备状态变化事件处理
     *
     * 处理各种设备连接和状态变化事件
     *
     * @param event 设备事件代码
     */
    override fun onPhoneStateChanged(event: Int) {
        // In ANDROIDAUTO and CARLIFE modes, only events 4, 5, 6, 8 and 9 continue, and the
        // recorded state code may differ from the event; in other modes the event itself is
        // recorded.
        var stateCode = 4
        if (Controller.getInstance()
                .getMode() == MODE.ANDROIDAUTO || Controller.getInstance()
                .getMode() == MODE.CARLIFE
        ) {
            // AndroidAuto/CarLife模式下只处理部分事件，并映射记录的状态码
            when (event) {
                // Event 4 continues with the default state code 4.
                4 -> {
                }

                // Cancels the connect timer; if 257 is pending it is removed instead of sending
                // 256. Returns without updating lastStateCode.
                5 -> {
                    //                未能连接
                    cancelConnectTimer()
                    if (handler != null) {
                        if (handler!!.hasMessages(257)) {
                            handler!!.removeMessages(257)
                        } else {
                            handler!!.sendEmptyMessage(256)
                        }
                    } else {
                        callback?.sendMessage(256, 0)
                    }
                    return
                }

                // Ignored unless a callback is set and reports active.
                6 -> {
                    if (callback == null || !callback!!.isActive()) {
                        return
                    }
                    Logger.debug("MP_ASLE")
                    lastEventTime = SystemClock2.now()
                    if (handler != null) {
                        handler!!.sendEmptyMessage(258)
                    } else {
                        callback?.sendMessage(258, 0)
                    }
                    stateCode = event
                }

                // Events 8 and 9 are recorded as 3 and 2 but match no branch of the dispatch
                // below.
                8 -> stateCode = 3

                9 -> stateCode = 2

                else -> return
            }
        } else {
            stateCode = event
        }
        Logger.debug("onPhoneStateChanged $event")
        // Dispatch always uses the original event code, not the mapped state code.
        when (event) {
            // Queues 257 after 700 ms, starts the connect timer and records 257 before returning
            // early.
            64, 65, 2, 7 -> {
                if (handler != null) {
                    handler?.sendEmptyMessageDelayed(257, 700)
                } else {
                    callback?.sendMessage(257, 0)
                }
                if (Controller.getInstance().isVertical()) {
                    App.getInstance().handleEvent("MP_PGS", true)
                }
                startConnectTimer()
                lastStateCode = 257
                return
            }

            1, 199 -> {
                if (handler != null) {
                    handler?.sendEmptyMessage(199)
                } else {
                    callback?.sendMessage(199, 0)
                }
            }

            // Cancels any stop timer without touching the connect timer.
            258 -> {
                Logger.debug("MP_TB")
                lastEventTime = SystemClock2.now()
                stopTimer?.cancel()
                stopTimer = null
            }

            // Returns before lastStateCode is updated.
            272 -> {
                handler?.removeMessages(258)
                return
            }

            201, 202, 278 -> postStatusEvent(event, null)

            // Resets both connection flags and the connect timer, notifies the UI with 13, then
            // releases the current decoder.
            3, 6, 264 -> {
                // 连接断开
                cancelConnectTimer()
                connectionEstablished = false
                screenReceived = false
                if (handler != null) {
                    handler!!.sendEmptyMessage(13)
                } else {
                    callback?.sendMessage(13, 0)
                }
                stopTimer?.cancel()
                stopTimer = null
                refreshPlatformState()
                val decoder = DecoderManager.currentDecoder()
                decoder?.release()
                App.getInstance().setUserToken("connection disconnected")
            }

            // Queues 258 after 1 s only when connected, in the foreground, and either recently
            // touched or with an active callback, and never twice while one is pending.
            265 -> {
                lastEventTime = SystemClock2.now()
                if (Controller.getInstance().isConnected() && App.getInstance().foreground().get()) {
                    if (SystemClock2.isWithin(mTouchTime, 1500) || callback?.isActive() == true) {
                        val handler1 = handler
                        if (handler1 != null && !handler1.hasMessages(258)) {
                            handler?.sendEmptyMessageDelayed(258, 1000)
                        }
                    }
                }
            }

            // Goes to the callback only, even when a handler is set.
            4 -> callback?.sendMessage(260, 0)

            // Reached for event 5 only outside ANDROIDAUTO and CARLIFE modes, since those modes
            // return earlier. A pending 258 is replaced by an immediate one when there was a touch
            // within 1500 ms.
            5 -> {
                Logger.debug("MP_CPBG")
                lastEventTime = SystemClock2.now()
                if (Controller.getInstance().isConnected() && App.getInstance().foreground().get()
                    && SystemClock2.isWithin(mTouchTime, 1500)
                ) {
                    if (handler != null) {
                        handler?.removeMessages(258)
                        handler?.sendEmptyMessage(258)
                    } else {
                        callback?.sendMessage(258, 0)
                    }
                }
                stopTimer?.cancel()
                stopTimer = null
                if (AppHandler.get().hasMessages(11)) {
                    AppHandler.get().removeMessages(11)
                }
            }
        }
        // Records the mapped state code for every branch that did not return early.
        lastStateCode = stateCode
    }

    /**
     * 获取最近状态码
     */
    fun getLastStateCode(): Int {
        return lastStateCode
    }

    /**
     * 屏幕接收回调
     *
     * 当接收到屏幕数据时调用
     */
    override fun onScreenReceived() {
        // Marked on every call, before the running check.
        screenReceived = true
        // Only the first call after onStart, while running, sets up the established state; later
        // calls change nothing until onStop or a disconnect clears connectionEstablished.
        if (running) {
            if (!connectionEstablished) {
                Logger.debug("onScreenReceived")
                connectionEstablished = true
                handler?.removeMessages(280)
                handler?.removeMessages(263)
                if (wasConnectedOnStart) {
                    handler?.sendEmptyMessageDelayed(263, 50)
                }
                cancelConnectTimer()
                App.getInstance().finishActivities()
                handler?.sendEmptyMessage(260)
                val decoder = DecoderManager.currentDecoder()
                // Flag 0 is true for every mode except ANDROIDAUTO; flag 1 below is true only for
                // CARPLAY.
                decoder?.setFlag(
                    0,
                    Controller.getInstance().getMode() !== MODE.ANDROIDAUTO
                )
                val decoder2 = DecoderManager.currentDecoder()
                decoder2?.setFlag(
                    1,
                    Controller.getInstance().getMode() === MODE.CARPLAY
                )
            }
        } else if (SystemClock2.hasElapsed(lastEventTime, 500)) {
            // When not running, the app is told with "MP_OSR" only if it is in the background and
            // more than 500 ms have passed since lastEventTime.
            if (!App.getInstance().foreground().get()) {
                App.getInstance().handleEvent("MP_OSR", false)
            }
        }
    }

    /**
     * 获取连接建立状态
     */
    fun isConnectionEstablished(): Boolean {
        return connectionEstablished
    }

    /**
     * 获取选中索引
     */
    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    /**
     * 检查屏幕是否已接收
     */
    fun isScreenReceived(): Boolean {
        return screenReceived
    }

    fun setCallbackTarget(callback: ViewCallback?) {
        this.callback = callback
        // Setting a target triggers the one-time init() if neither this nor onViewSizeChanged has
        // run it.
        if (!initialized) {
            init()
        }
    }

    /**
     * 初始化方法
     *
     * 注册各种回调和监听器
     */
    @Synchronized
    fun init() {
        // Synchronized with the initialized flag so concurrent callers register the listeners only
        // once.
        if (initialized) {
            return
        }
        initialized = true
        Controller.getInstance()
            .setListener(this)
        registerDecoderListener()
        registerDecoderCallbacks()
        // Posting methods depend on these shared event objects existing, so they must run after
        // init().
        statusEvent = StatusEvent()
        resolutionEvent = EventMessage()
    }

    /**
     * 检查视频是否处于活动状态
     */
    fun isVideoActive(): Boolean {
        return videoActive
    }

    /**
     * 检查启动时是否已连接
     */
    fun wasConnectedOnStart(): Boolean {
        return wasConnectedOnStart
    }

    /**
     * 处理按键事件
     *
     * @param keyCode 按键代码
     * @param isLongPress 是否长按
     * @return 如果事件被处理则返回1，否则返回0
     */
    fun handleKeyCode(keyCode: Int, isLongPress: Boolean): Int {
        if (Controller.getInstance().isConnected()) {
            // The preference key is "swc_AK" plus the key code, with "_L" for long presses;
            // PrefsHelper supplies the default mapping.
            val defaultMapped = PrefsHelper.defaultKeyCode("AK" + keyCode + if (isLongPress) "_L" else "")
            val mappedKey = App.getInstance().getInt("swc_AK$keyCode" + if (isLongPress) "_L" else "", defaultMapped)
            if (mappedKey > 0) {
                Controller.getInstance().sendKey(
                        mappedKey
                )
                return 1
            } else if (keyCode == 4) { // KeyEvent.KEYCODE_BACK
                lastEventTime = SystemClock2.now()
                val handler1 = handler
                if (handler1 != null) {
                    handler1.sendEmptyMessage(258)
                } else {
                    callback?.sendMessage(258, 0)
                }
                return 1
            }
        } else {
            // While not connected, only the back key during an active session is handled;
            // everything else returns 0.
            if (keyCode == 4 && Controller.getInstance().isSessionActive()) {
                lastEventTime = SystemClock2.now()
                val handler1 = handler
                if (handler1 != null) {
                    handler1.sendEmptyMessage(258)
                } else {
                    callback?.sendMessage(258, 0)
                }
                return 1
            }
        }
        return 0
    }

    fun onPause() {
        Logger.debug("MP_P")
    }

    fun onResume(context: Context?) {
        Logger.debug("MP_R")
        // Video is re-enabled only when background playback is off, since onStop leaves it running
        // when that mode is on.
        resumeTime = SystemClock2.now()
        if (!DeviceConfig.isBackgroundPlayback()) {
            Controller.getInstance().setVideoEnabled(true)
        }
        Controller.getInstance().requestKeyFrame()
        refreshPlatformState()
        // A reconnect is attempted only when the "back_connection" preference is false, no session
        // is active and a connected device is recorded.
        val disableBpReconnect: Boolean =
            App.getInstance().getBoolean("back_connection", true)
        if (!Controller.getInstance().isSessionActive() && !disableBpReconnect && FeatureFlags.connectedDevice() != null) {
            Logger.debug("MP_OR SU")
            // 延迟1秒后重新发起连接
            CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName("MP_OR")).launch {
                // Each qualifying resume builds a new coroutine scope on the default dispatcher
                // and starts the connection after 1 s.
                delay(1000)
                Controller.getInstance().startConnection()
            }
        }
    }

    fun onStart(context: Context) {
        Logger.debug("MP_STA " + Controller.getInstance().isConnected())
        // Snapshot of the connection state; when connected, message 280 is queued for 2 s later,
        // and onScreenReceived removes it if the screen arrives first.
        wasConnectedOnStart = Controller.getInstance().isConnected()
        if (Controller.getInstance().isConnected()) {
            handler?.sendEmptyMessageDelayed(280, 2000)
        }
        if (DeviceConfig.isVoiceEnabled()) {
            G.getVoiceCallback(context)
        }
        // Set last so onScreenReceived only establishes the connection after start-up steps have
        // run.
        running = true
    }

    companion object {
        private var instance: MainPresenter? = null

        /**
         * Lazily creates the single instance under the companion lock; the result is never null.
         */
        fun get(): MainPresenter {
            return getOrCreate()!!
        }

        @Synchronized
        private fun getOrCreate(): MainPresenter? {
            if (instance == null) {
                instance = MainPresenter()
            }
            return instance
        }
    }

    fun onStop(context: Context) {
        Logger.debug("MP_STO")
        // Clearing both flags means the next onStart plus onScreenReceived goes through the
        // established-connection setup again.
        running = false
        connectionEstablished = false
        handler?.let {
            if (it.hasMessages(263)) {
                handler!!.removeMessages(263)
            }
        }
        handler?.removeMessages(258)
        val config = DeviceConfig
        if (config.isVoiceEnabled()) {
            G.closeVoiceCallback(context)
        }

        // With background playback on, video stays enabled after stop.
        if (!config.isBackgroundPlayback()) {
            Controller.getInstance().setVideoEnabled(false)
        } else {
            // 记录从恢复到停止的时间
            if (SystemClock2.isWithin(resumeTime, 1000)) {
                // Logs how long after onResume the stop occurred, only when under 1 s.
                Logger.info("Stopped in " + (SystemClock2.now() - resumeTime))
            }
        }
    }
}
