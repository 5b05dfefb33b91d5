/*
 * Background service that finds a USB dongle, obtains system permission for it, and then connects
 * and starts the connector that carries the active mode. Bound clients use its AIDL binder to
 * register callbacks and drive the connector. Device events from the receivers and from the
 * startup scan end as messages to one handler: 2 inserted, 3 ready, 4 removed, 99 toast text. The
 * static receivers reach the service only through the static instance, which is set in
 * onStartCommand and cleared in onDestroy. While a permission request is open, permissionPending
 * stops further scans.
 */
package com.calbelio.usb;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.calbelio.aidl.ICarUsbService;
import com.calbelio.aidl.IRemoteService;
import com.calbelio.aidl.IUsbCallback;
import com.calbelio.aidl.IUsbListener;
import com.calbelio.app.App;
import com.calbelio.app.utils.ToastUtil;
import com.calbelio.basemodule.utils.UsbDeviceUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Usb服务
 */
public class CarUsbService extends Service {
    /**
     * One binder per service instance, returned to every bind.
     */
    private CarUsbBinder binder = new CarUsbBinder();

    private UsbManager usbManager;
    private PendingIntent permissionIntent;

    /**
     * Each of these three slots holds at most one client: registering replaces the previous one,
     * and unregistering clears it whatever argument is passed.
     */
    private IRemoteService remoteService;
    private IUsbCallback callback;
    private IUsbListener listener;

    /**
     * Set when a permission request is sent and cleared by a permission receiver; while true,
     * detectDongle returns early.
     */
    private boolean permissionPending = false;
    /**
     * Cleared on destroy and on a denied permission, set again when a dongle is detached.
     */
    private boolean connected = true;
    private boolean running = false;
    private boolean flag = false;
    /**
     * Null before the first onStartCommand and after onDestroy; receivers check it before touching
     * the service.
     */
    private static CarUsbService instance;

    private long timestamp = 0;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 显示消息
                case 99:
                    // Needs a non-null obj, whose text is shown as a toast.
                    String result = msg.obj.toString();
                    ToastUtil.show(CarUsbService.this, result);
                    break;
                // usb插入
                case 2:
                    Log.d("WWPCarUsbService", "usb insert");
                    sendToRemote(msg.what);
                    break;
                // usb就绪
                case 3:
                    Log.d("WWPCarUsbService", "usb ready");
                    // Order matters: the connector gets the USBREADY command, then onUsbReady
                    // connects and starts the mode, and only then is the remote service told.
                    UsbConnector.getInstance().sendCommand("USBREADY");
                    onUsbReady();
                    sendToRemote(msg.what);
                    break;
                // usb移除
                case 4:
                    // Teardown order: the connector disconnects, the dongle is marked
                    // disconnected, the remote service is told, and the dongle manager is released
                    // last.
                    Log.d("WWPCarUsbService", "usb remove");
                    UsbConnector.getInstance().disconnect();
                    UsbDongleManager.getInstance().setConnected(false);
                    sendToRemote(msg.what);
                    UsbDongleManager.getInstance().release();
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return getBinder(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("WWPCarUsbService", "onCreate");
        init();
    }

    @Override
    public void onDestroy() {
        // Clears both flags, resets the connector and dongle manager, and drops the static
        // instance so that receivers stop reaching this service. Only then is the app told the
        // service stopped.
        Log.e("WWPCarUsbService", "onDestroy");
        connected = false;
        running = false;
        cleanup();
        UsbConnector.getInstance().reset();
        UsbDongleManager.getInstance().release();
        instance = null;
        App.getInstance().onServiceStopped("CarUsbService onDestroy");
        Log.e("WWPCarUsbService", "#########CarUsbService onDestroy() executed##########");
    }

    /**
     * Forwards a handler code to the registered remote service. With none registered the code is
     * dropped, and a remote failure is only logged.
     */
    private void sendToRemote(int code) {
        if (getRemoteService() != null) {
            try {
                getRemoteService().onUsbState(code);
            } catch (RemoteException e) {
                Log.e("WWPCarUsbService", "mUsbService maybe is null");
            }
        }
    }

    /**
     * On attach, this receiver walks every device and requests permission for each dongle that
     * lacks it; a dongle that already has permission gets no further action here. On detach, it
     * posts the removal message for any device.
     */
    private final BroadcastReceiver attachReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                //usb插入广播
                Log.e("WWPCarUsbService", "usb attached");
                HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
                Iterator<UsbDevice> iterator = deviceList.values().iterator();
                while (iterator.hasNext()) {
                    UsbDevice device = iterator.next();
                    Log.e("WWPCarUsbService", "device vid:" + device.getVendorId() + "   pid:"
                            + device.getProductId() + "   " + device.getDeviceName());
                    if (ToastUtil.isDongle(device)) {
                        Log.e("WWPCarUsbService", "###########usb dongle is found");
                        if (usbManager.hasPermission(device)) {
                            Log.e("WWPCarUsbService", "############usb has Permission");

                        } else {
                            permissionPending = true;//开始申请权限
                            usbManager.requestPermission(device, permissionIntent);
                            Log.e("WWPCarUsbService", "￥￥￥￥￥￥￥￥usb request Permission");
                        }
                    }
                }
            } else if (action != null && action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                //usb断开广播
                Log.e("WWPCarUsbService", "usb detached ");
                handler.sendEmptyMessage(4);
            }
        }
    };

    /**
     * Acts only on its own permission action: a grant posts the ready message, a denial is logged.
     * It locks on the receiver object itself, and for every action it ends the pending wait on the
     * current instance.
     */
    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("WWPCarUsbService", action);
            if ("com.android.example.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        //通知控件申请成功，连接usb
                        handler.sendEmptyMessage(3);
                    } else {
                        Log.d("WWPCarUsbService", "permission denied for device ");
                    }
                }
            }
            if (instance != null) {
                //申请权限结束
                instance.permissionPending = false;
            }
        }
    };


    /**
     * Scans attached devices once and acts on the first dongle only. It posts the inserted
     * message, waits, and then either marks the dongle connected and posts ready, or requests
     * permission and leaves the rest to the permission receiver. It returns at once if a dongle is
     * already connected or a request is still open.
     */
    private void detectDongle() {

        if (UsbDongleManager.getInstance().isConnected()) {//若已经连接到dongle，则不继续查找dongle
            return;
        }
        if (permissionPending) {
            return;
        }
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Log.d("WWPCarUsbService", "usb size:" + deviceList.size());
        // Stores the count of all attached devices, dongle or not, even when no dongle is found;
        // getUsbSize reports this value.
        UsbConnector.getInstance().setUsbSize(deviceList.size());
        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        while (iterator.hasNext()) {
            UsbDevice device = iterator.next();

            if (UsbDeviceUtils.isDongle(device)) {
                handler.sendEmptyMessage(2);

                try {
                    // Blocks the calling thread for 200 ms; an interruption only ends the wait
                    // early.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                Log.d("WWPCarUsbService", "usb dongle is found");

                if (usbManager.hasPermission(device)) {
                    Log.d("WWPCarUsbService", "usb has Permission");
                    // Marked connected here before the ready message arrives; onUsbReady sets it
                    // again.
                    UsbDongleManager.getInstance().setConnected(true);
                    handler.sendEmptyMessage(3);
                } else {
                    permissionPending = true;
                    usbManager.requestPermission(device, permissionIntent);
                    Log.d("WWPCarUsbService", "usb request Permission");
                }
                break;
            }
        }
    }

    private void registerUsbWithBroadcast() {
        Log.d("WWPCarUsbService", "registerUsbWithBroadcast");
    }

    private void cleanup() {
    }

    /**
     * Remote calls arrive on binder threads. Apart from the registration slots and the heartbeat,
     * every method forwards to the connector or dongle manager singletons.
     */
    public class CarUsbBinder extends ICarUsbService.Stub {

        @Override
        public void registerRemoteService(IRemoteService recv) {
            remoteService = recv;
        }

        @Override
        public void unregisterRemoteService(IRemoteService recv) {
            remoteService = null;
        }

        @Override
        public void registerCallback(IUsbCallback cb) {
            callback = cb;
        }

        @Override
        public void unregisterCallback(IUsbCallback cb) {
            callback = null;
        }

        @Override
        public void registerListener(IUsbListener listener) {
            CarUsbService.this.listener = listener;
        }

        @Override
        public void unregisterListener(IUsbListener listener) {
            CarUsbService.this.listener = null;
        }

        /**
         * Returns the service object itself, so it is useful only to callers in the same process.
         */
        public CarUsbService getService() {
            return CarUsbService.this;
        }

        @Override
        public void requestHeartbeat() {
            try {
                if (remoteService != null) {
                    remoteService.requestHeartbeat();
                    Log.d("WWPCarUsbService", "requestHeartbeat");
                }
            } catch (RemoteException e) {
                Log.e("WWPCarUsbService", "heartbeat error");
            }
        }

        @Override
        public void setChannel(int ch) {
            UsbConnector.getInstance().setChannel(ch);
        }

        @Override
        public void stop() {
            UsbConnector.getInstance().stop();
        }

        @Override
        public void setRecording(boolean recording) {
            UsbConnector.getInstance().setRecording(recording);
        }

        @Override
        public void setActive(boolean enabled) {
            UsbConnector.getInstance().setActive(enabled);
        }

        @Override
        public void setEnabled(boolean enabled) {
            UsbConnector.getInstance().setEnabled(enabled);
        }

        @Override
        public void sendData(byte[] data) {
            UsbConnector.getInstance().sendData(data);
        }

        @Override
        public void sendEvent(int type, int code, int value) {
            UsbConnector.getInstance().sendEvent(type, code, value);
        }

        @Override
        public void sendCoordinates(int x, int y) {
            UsbConnector.getInstance().sendCoordinates(x, y);
        }

        @Override
        public void connect() {
            UsbConnector.getInstance().connect();
        }

        @Override
        public void disconnect() {
            UsbConnector.getInstance().disconnect();
        }

        @Override
        public void setRecordingEnabled(boolean recording) {
            UsbConnector.getInstance().setRecordingEnabled(recording);
        }

        @Override
        public boolean isConnected() {
            return UsbConnector.getInstance().isConnected();
        }

        @Override
        public boolean isStarted() {
            return UsbConnector.getInstance().isStarted();
        }

        /**
         * True once a dongle has been marked connected by the scan, the permission grant or
         * onUsbReady.
         */
        @Override
        public boolean isUsbReady() {
            return UsbDongleManager.getInstance().isConnected();
        }

        @Override
        public boolean isRunning() {
            return UsbConnector.getInstance().isConnected();
        }

        @Override
        public int getUsbSize() {
            Log.d("WWPCarUsbService", "getUsbSize:" + UsbConnector.getInstance().getUsbSize());
            return UsbConnector.getInstance().getUsbSize();
        }
    }

    public static CarUsbService getInstance() {
        return instance;
    }

    /**
     * Ignores the intent and returns the same binder on every bind.
     */
    public CarUsbBinder getBinder(Intent intent) {
        Log.d("WWPCarUsbService", "onBind");
        return binder;
    }

    /**
     * Marks the dongle connected and gives the dongle manager the UsbManager before the connector
     * connects and starts the mode.
     */
    public void onUsbReady() {
        UsbDongleManager.getInstance().setConnected(true);
        UsbDongleManager.getInstance().setUsbManager(usbManager);//拿到usb插口
        UsbConnector.getInstance().connect();
        UsbConnector.getInstance().startMode();
    }

    /**
     * Called from onCreate. It fetches the UsbManager, builds the permission PendingIntent, scans
     * for a dongle at once and asks the connector to check its mode. usbManager must be set before
     * detectDongle reads it, and the static instance is still null at this point.
     */
    public void init() {
        Log.d("WWPCarUsbService", "CarUsbService init");
        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        // The answer to a permission request comes back to UsbPermissionReceiver, which ends the wait.
        permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, UsbPermissionReceiver.class)
                .setAction("com.android.calbelio.USB_PERMISSION"), PendingIntent.FLAG_MUTABLE);
        registerUsbWithBroadcast();

        // Marks the service running; onDestroy clears it.
        running = true;
        //直接去搜索设备
        detectDongle();

        UsbConnector.getInstance().checkMode();

    }

    public IRemoteService getRemoteService() {
        return remoteService;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("WWPCarUsbService", "onStartCommand");
        // The instance is set only when the service is started, not when it is only bound, so
        // receivers ignore events until then.
        instance = this;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Runs once all clients have unbound: it resets the connector, and returning true makes a
        // later bind call onRebind.
        Log.d("WWPCarUsbService", "onUnbind");
        UsbConnector.getInstance().reset();
        return true;
    }

    /**
     * Manifest-style receiver for attach and detach. An attach starts a fresh scan on the live
     * service, including its 200 ms wait on this receiver's thread. A detach posts the removal
     * message only for a dongle. Both are skipped while no instance exists.
     */
    public static class UsbInsertReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("WWPCarUsbService", "UsbInsertReceiver action:" + action);
            if (action != null && action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                //usb插入广播
                Log.e("WWPCarUsbService", "usb attached");
                if (CarUsbService.getInstance() != null) {
                    CarUsbService.getInstance().detectDongle();
                }
            } else if (action != null && action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                //usb断开广播
                Log.e("WWPCarUsbService", "usb detached ");
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (CarUsbService.getInstance() != null) {
                    if (UsbDeviceUtils.isDongle(usbDevice)) {
                        CarUsbService.getInstance().handler.sendEmptyMessage(4);
                        // After a dongle is detached the flag is set back to true, undoing any
                        // earlier denial.
                        CarUsbService.getInstance().connected = true;
                    }
                }
            }

        }
    }


    /**
     * Receives the result of permissionIntent. A grant marks the dongle connected even with no
     * live service, but posting the ready message needs the instance. A denial clears connected.
     */
    public static class UsbPermissionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("WWPCarUsbService", "UsbPermissionReceiver action:" + action);
            if ("com.android.calbelio.USB_PERMISSION".equals(action)) {
                boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                Log.d("WWPCarUsbService", "mUsbPermissionReceiver:" + permission);
                if (permission) {
                    UsbDongleManager.getInstance().setConnected(true);
                    if (CarUsbService.getInstance() != null) {
                        CarUsbService.getInstance().handler.sendEmptyMessage(3);
                    }
                } else {
                    Log.d("WWPCarUsbService", "permission denied for device ");
                    if (CarUsbService.getInstance() != null) {
                        CarUsbService.getInstance().connected = false;
                    }
                }

            }
            // Whatever the outcome, the pending flag is cleared so that the next scan may ask
            // again.
            if (CarUsbService.getInstance() != null) {
                CarUsbService.getInstance().permissionPending = false;
            }
        }
    }


}
