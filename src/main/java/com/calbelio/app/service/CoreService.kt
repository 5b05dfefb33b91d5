/*
 * Runs as the app's sticky service: it posts a persistent notification, starts a short-lived inner
 * service that posts the same notification, registers screen and key receivers and subscribes
 * itself to EventBus. Media buttons arrive through a MediaSessionCompat whose callback maps each
 * key-down code to a stored action id or to the default key handler. EventBus key events are
 * mapped the same way, with an optional long-press suffix. Audio-focus messages turn the session's
 * media-button handling on and off. Start commands can also launch a coroutine that, after a boot
 * delay, keeps asking the settings to start until they report ready.
 */
package com.calbelio.app.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import androidx.core.app.NotificationCompat
import androidx.media.session.MediaButtonReceiver
import com.calbelio.app.App
import com.calbelio.app.Controller
import com.calbelio.app.R
import com.calbelio.app.activity.MainFragmentActivity
import com.calbelio.app.receiver.DWKeyReceiver
import com.calbelio.app.receiver.ScreenBroadcastReceiver
import com.calbelio.app.receiver.WheelKeyReceiver
import com.calbelio.app.utils.DisplayUtils
import com.calbelio.app.utils.KeyDefs
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import w.EventMessage
import w.KeyEvent2
import w.StatusEvent
import z.DongleUtils
import z.Logger

class CoreService : Service() {

    companion object {

        /**
         * Shared by CoreService and InnerService because both call postForegroundNotification with
         * the same id, so the later notify replaces the same entry.
         */
        private var notificationManager: NotificationManager? = null
        private var notificationId = 9292

        /**
         * Builds one ongoing notification that opens MainFragmentActivity, shows it with notify,
         * and on O and later also makes the given service foreground with the same id. The channel
         * uses the app name as both its id and its label, with IMPORTANCE_NONE.
         */
        private fun postForegroundNotification(service: Service) {

            //  点击 通知的时候跳转 页面
            val intent = Intent(service, MainFragmentActivity::class.java)

            val NOTIFICATION_CHANNEL_ID = service.getString(R.string.app_name)

            notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val pendingIntent = PendingIntent.getActivity(service, 0, intent, 0)
            //  是否需要设置 NotificationChannel
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                //  设置 NotificationChannel
                val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, service.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_NONE
                )
                notificationManager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (notificationManager != null) {
                    notificationManager?.createNotificationChannel(notificationChannel)
                }
            }
            val builder = NotificationCompat.Builder(service, NOTIFICATION_CHANNEL_ID)

            val notify: android.app.Notification = builder
                    .setContentTitle(service.getString(R.string.app_name))
                    .setContentText(service.getString(R.string.app_name) + " service is running")
                    .setOngoing(true)
                    .setSmallIcon(R.mipmap.logo)
                    .setContentIntent(pendingIntent) //  点击 通知的时候跳转 页面
                    .setSubText(null)
                    .setTicker(service.getString(R.string.app_name))
                    .build()


            notificationManager?.notify(notificationId, notify)

            // Before O only the notification is shown; the service itself is not made foreground
            // here.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                service.startForeground(notificationId, notify)
            }
        }

    }


    private val binder = LocalBinder(this)
    /**
     * SupervisorJob keeps one failed child from cancelling the others. The scope is cancelled in
     * onDestroy and on status code 281, and after that, later launches don't run their body.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName("CS"))
    private var mediaSession: MediaSessionCompat? = null
    /**
     * Set by registerMediaButton, so it is still null when onCreate builds the session, which
     * therefore gets a null component.
     */
    private var mediaButtonComponent: ComponentName? = null
    private var screenReceiver: ScreenBroadcastReceiver? = null

    private var idlePlayer: MediaPlayer? = null

    /**
     * True from the start of a dongle check until its loop sees ready settings. onStartCommand
     * reads it under the class lock so that a second start command doesn't launch another loop.
     */
    private var checkingDongle = false

    /**
     * Creates the session once; later calls keep the existing session and callback.
     */
    private fun initMediaSession() {
        if (mediaSession == null) {
            //创建一个MediaSessionCompat对象
            mediaSession = MediaSessionCompat(this,
                    CoreService::class.java.simpleName, mediaButtonComponent, null)
            mediaSession!!.setCallback(MediaButtonCallback())
        }

    }

    /**
     * Order matters: the DWKeyReceiver component is enabled, the idle clip is run, and then above
     * LOLLIPOP the session is activated and given a broadcast PendingIntent to that receiver. At
     * LOLLIPOP and below the component is registered with AudioManager instead. mediaSession must
     * already exist, since it is dereferenced with !!.
     */
    private fun registerMediaButton() {

        //拿到media button的广播的component
        mediaButtonComponent = ComponentName(packageName, DWKeyReceiver::class.java.name)

        val pm = packageManager
        //注册media button
        pm.setComponentEnabledSetting(mediaButtonComponent!!, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)

        playIdleSound()

        //5.0以上
        val sdk = Build.VERSION.SDK_INT
        if (sdk > Build.VERSION_CODES.LOLLIPOP) {
            mediaSession!!.isActive = true
            val pendingIntent = PendingIntent.getBroadcast(this,
                    0, Intent(this, DWKeyReceiver::class.java),
                    if (sdk >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else 0)
            mediaSession?.setMediaButtonReceiver(pendingIntent)
        } else {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.registerMediaButtonEventReceiver(mediaButtonComponent)
        }
    }

    /**
     * 根据audio focus的回调，来处理注册/反注册
     * @param haveAudioFocus 获取/丢失 AudioFocus
     */
    private fun handleAudioFocus(haveAudioFocus: String) {
        // Only the exact strings "focus" and "loseFocus" do anything. Losing focus only
        // deactivates the session; the component stays enabled and the PendingIntent stays set.
        if ("focus" == haveAudioFocus) {
            //获取AudioFocus，处理注册事件
            Logger.log("focus gain")
            registerMediaButton()
        } else if ("loseFocus" == haveAudioFocus) {
            //获取不到AudioFocus，处理反注册事件
            Logger.log("focus lose")
            if (mediaSession != null) {
                mediaSession!!.isActive = false
            }
        }
    }

    private fun playIdleSound() {
        // Start, stop, then prepare: a MediaPlayer must be prepared again after stop before it can
        // start, so this leaves the player ready for the next call. If create returns null the ?.
        // calls skip playback; exceptions such as an illegal state are printed and ignored.
        try {
            if (idlePlayer == null) {
                idlePlayer = MediaPlayer.create(this, R.raw.idle)
            }
            idlePlayer?.start()
            idlePlayer?.stop()
            idlePlayer?.prepare()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    /**
     * Runs only when enhanceUsb is on and the settings are not ready. Uptime is in seconds, e.g.
     * with the default bootDelay 30 and uptime 12 the coroutine waits (30 - 12 + 5) * 1000 = 23000
     * ms. Then it calls requestStart every 3 seconds until the settings are ready, skipping the
     * request while the exit flag is set.
     */
    private fun checkEnhanceUsb() {
        val prefs = App.holder.prefs()
        val settings = Controller.settings
        if (prefs.getBoolean("enhanceUsb", false) && !settings.get().isReady()) {
            checkingDongle = true
            val bootDelay = prefs.getInt("bootDelay", 30)
            val upTimeSecsBoot = DisplayUtils.timer.uptimeMillis() / 1000
            Logger.log("cs EU D $bootDelay $upTimeSecsBoot")
            // On this one board, inside the boot delay and with the exit flag clear,
            // DongleUtils.exitCheck runs and no coroutine is launched.
            if (upTimeSecsBoot < bootDelay && "HYUNDAI".equals(Build.BOARD, ignoreCase = true)) {
                if (!prefs.exitFlag().get()) {
                    Logger.log("should exit now cs")
                    DongleUtils.exitCheck(this)
                    return
                }
            }
            scope.launch {
                // wait until the boot delay has passed, plus five seconds
                if (upTimeSecsBoot < bootDelay) {
                    delay((bootDelay - upTimeSecsBoot + 5) * 1000)
                }
                while (!settings.get().isReady()) {
                    if (!prefs.exitFlag().get()) {
                        // Stops the loop before the next request once the scope is cancelled;
                        // delay below also throws on cancellation.
                        ensureActive()
                        settings.get().requestStart("CS")
                    }
                    delay(3000)
                }
                Logger.log("check done")
                // Cleared only when the loop sees ready settings, which lets a later
                // onStartCommand start a new check.
                checkingDongle = false
            }
        }
    }

    /**
     * Only target "audio" with a non-null event is acted on; every other target is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetEventBusMap(eventMessage: EventMessage) {

        val target = eventMessage.getTarget()
        val event = eventMessage.getEvent()
        if (target == null) {
            return
        }
        when (target) {
            "audio" -> {
                if (event == null) {
                    return
                }
                handleAudioFocus(event)
            }

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetEventBusMap(eventMessage: StatusEvent) {
        // Status code 281 cancels every coroutine in scope, ending any running dongle check; the
        // service itself keeps running.
        if (281 == eventMessage.getCode()){
            scope.cancel()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    /**
     * EventBus registration comes last, after initMediaSession, so an audio "focus" message cannot
     * reach registerMediaButton, which needs mediaSession, before the session exists.
     */
    override fun onCreate() {
        super.onCreate()
        Logger.log("CS Create")

        postForegroundNotification(this@CoreService)
        startInnerService()

        screenReceiver = ScreenBroadcastReceiver()
        screenReceiver?.register(this)
        initMediaSession()

        WheelKeyReceiver().register(this);
        EventBus.getDefault().register(this);
    }


    /**
     * Tears down in order: coroutines cancelled, session released, and the component unregistered
     * from AudioManager only on the LOLLIPOP-and-below path where it was registered. Then the
     * player is released and the screen receiver and EventBus are unregistered.
     */
    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
        if (mediaSession != null) {
            mediaSession!!.release()
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP && mediaButtonComponent != null) {
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent)
        }
        idlePlayer?.release()
        idlePlayer = null
        screenReceiver?.unregister(this)
        EventBus.getDefault().unregister(this);
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.log("CoreService onStartCommand")
        // Passes a media-button intent delivered to the service into the session callback;
        // handleIntent ignores intents that aren't ACTION_MEDIA_BUTTON.
        MediaButtonReceiver.handleIntent(mediaSession, intent)
        // The class-wide lock joins the check of checkingDongle with the call that sets it.
        synchronized(CoreService::class.java) {
            if (!checkingDongle) {
                checkEnhanceUsb()
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // then null, which handleIntent accepts.
        return Service.START_STICKY
    }


    class LocalBinder(coreService: CoreService) : Binder()

    /**
     * MediaSessionCompat 的callback
     */
    class MediaButtonCallback : MediaSessionCompat.Callback() {

        /**
         * Only ACTION_MEDIA_BUTTON key-down events are mapped; key-up and other intents go to the
         * default handling. E.g. a press of code 87 looks up
         * "swc_android.intent.action.MEDIA_BUTTON87", falling back to KeyDefs.defaultFor. A
         * positive id runs that action and reports the event handled; zero or less uses handleKey,
         * and its result is returned.
         */
        override fun onMediaButtonEvent(mediaButtonEvent: Intent): Boolean {
            var handled = false
            val intentAction = mediaButtonEvent.action

            when (intentAction) {
                Intent.ACTION_MEDIA_BUTTON -> {
                    val event = mediaButtonEvent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
                    if (event != null) {
                        val keyAction = event.action
                        val keyCode = event.keyCode
                        // 是按下状态
                        if (keyAction == KeyEvent.ACTION_DOWN) {
                            Logger.debug("CS $keyCode")
                            // A negative code goes to the default handling instead of being looked
                            // up.
                            if (keyCode < 0) {
                                return super.onMediaButtonEvent(mediaButtonEvent)
                            }
                            val settings = Controller.settings
                            val prefs = App.holder.prefs()//SP操作类
                            val name = intentAction + keyCode
                            var actionId = prefs.getInt("swc_$name", KeyDefs.defaultFor(name))
                            if (actionId > 0) {
                                settings.get().runAction(actionId)
                                handled = true
                            } else {
                                handled = settings.get().handleKey(keyCode)
                            }
                            return handled
                        }
                    }
                }
            }
            return super.onMediaButtonEvent(mediaButtonEvent)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwcKeyCodeEvent(eventMessage: KeyEvent2) {

        val keyIndex = eventMessage.getKeyCode()
        val action = eventMessage.getAction()
        val longPress = eventMessage.getLongPress()
        val settings = Controller.settings
        val longPressTag = if (longPress == 1) "_L" else ""
        val prefs = App.holder.prefs()//SP操作类

        var actionId = prefs.getInt("swc_${action}${keyIndex}${longPressTag}", KeyDefs.defaultFor("${action}${keyIndex}${longPressTag}"))
        Logger.log("CS $action $keyIndex $longPressTag $actionId")
        if (actionId > 0) {
            settings.get().runAction(actionId)
        } else {
            settings.get().handleKey(keyIndex)
        }

    }

    /**
     * Starts InnerService, which posts the shared notification itself and stops right after
     * creation.
     */
    private fun startInnerService() {
        val innerIntent = Intent(this, InnerService::class.java)
        startService(innerIntent)
    }

    /**
     * Posts the notification from its own onCreate, which on O and later calls startForeground for
     * itself, then calls stopSelf. START_NOT_STICKY means the system won't recreate it.
     */
    class InnerService : Service() {
        override fun onBind(intent: Intent): IBinder? {
            return null
        }

        override fun onCreate() {
            super.onCreate()
            postForegroundNotification(this)
            stopSelf()
        }

        override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
            return Service.START_NOT_STICKY
        }
    }

}
