/*
 * Shows projected video on a SurfaceView and forwards touches and mapped hardware keys to
 * CarPlayManager. When the surface is created, its pixel size goes to VideoDecoder. If the
 * inherited serviceBound flag is set, the size also goes to CarPlayManager together with the
 * foreground state. When the surface is destroyed, foreground is turned off and the decoder is
 * released. The handler returned by createHandler takes integer message codes that switch between
 * the loading, no-device and connecting views, show toasts or send the task to the back. On
 * portrait screens the surface is letterboxed to an 800x480 ratio.
 */
package com.calbelio.app.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbelio.app.App;
import com.calbelio.app.CarPlayManager;
import com.calbelio.app.R;
import com.calbelio.app.decoder.VideoDecoder;
import com.calbelio.app.util.ToastUtil;
import com.calbelio.app.widget.LoadingView;
import com.calbelio.basemodule.util.AppLog;
import com.calbelio.basemodule.util.PrefsStore;

public class MainActivity extends BaseActivity
        implements SurfaceHolder.Callback, View.OnTouchListener {
    private String logTag = "WWPMainActivity";

    private SurfaceView surfaceView;

    LoadingView loadingView;
    private View noDeviceView;
    private View connectingView;

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                    AppLog.debug(logTag, "mUiHandler INIT");
                    // Re-setting the layout replaces the whole view tree, so initViews must run
                    // again to rebind every view field and the surface callback.
                    setContentView(R.layout.activity_main);
                    initViews();
                    loadingView.setVisibility(View.VISIBLE);
                    noDeviceView.setVisibility(View.VISIBLE);
                    setupNoDeviceView();
                    break;
                case 5:
                    AppLog.debug(logTag, "mUiHandler SHOWANIM");
                    connectingView.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    AppLog.debug(logTag, "mUiHandler PROGRESS");
                    App.getInstance().onProgress();
                    noDeviceView.setVisibility(View.GONE);
                    connectingView.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    AppLog.debug(logTag, "mUiHandler HIDEANIM");
                    noDeviceView.setVisibility(View.GONE);
                    connectingView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    break;
                case 98:
                    // Text shown while no device is connected
                    if (msg.obj != null) {
                        TextView textView = noDeviceView.findViewById(R.id.noDeviceText);
                        textView.setText(msg.obj.toString());
                    }
                    break;
                case 3:
                    AppLog.debug(logTag, "mUiHandler TOAST");

                    // Expects the toast text in msg.obj.
                    String message = msg.obj.toString();
                    ToastUtil.show(MainActivity.this, message);
                    break;
                case 2:
                    AppLog.debug(logTag, "mUiHandler TOBACK");
                    // Sends the whole task behind other tasks while keeping this activity alive,
                    // rather than finishing it.
                    moveTaskToBack(true);
                    break;
            }
        }
    };

    @Override
    protected void initViews() {
        loadingView = findViewById(R.id.loadingView);
        loadingView.startLoading();
        noDeviceView = findViewById(R.id.noDevice);
        connectingView = findViewById(R.id.connecting);
        surfaceView = findViewById(R.id.carPlaySurface);
        surfaceView.getHolder()
                .setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        surfaceView.setBackgroundColor(Color.TRANSPARENT);

        // Set on touch listener to intercept touch events.
        surfaceView.setOnTouchListener(this);
        AppLog.debug(logTag, "MainActivity mSurfaceView =" + surfaceView);

        surfaceView.getHolder().addCallback(this);

        // rawCoordinates is set in onCreate before this call on portrait screens, so the letterbox
        // layout is applied on first inflation.
        if (rawCoordinates) {
            layoutSurface();
        }
    }

    private void needsNavigationBar() {
    }

    /**
     * Starts true and becomes false after the unmapped-key notice is first shown, so that toast
     * appears at most once per activity instance.
     */
    boolean noticeShown = true;

    @Override
    protected Handler createHandler() {
        return uiHandler;
    }

    @Override
    public void startOnce() {
        // visible is cleared again in surfaceDestroyed, so startShow can run once for each surface
        // lifetime.
        if (!visible) {
            visible = true;
            startShow();
        }
    }

    @Override
    protected BaseActivity getActivityInstance() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        deviceWidth = metrics.widthPixels;
        deviceHeight = metrics.heightPixels;
        // The screen size is only an initial target; surfaceCreated replaces it with the surface's
        // real size.
        targetWidth = deviceWidth;
        targetHeight = deviceHeight;

        //Make raw coordinates true for potrait mode
        if (deviceHeight > deviceWidth) {
            rawCoordinates = true;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_main);

        initViews();

        needsNavigationBar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (CarPlayManager.getInstance().isConnected()) {
            int swc = (int) PrefsStore.get(this, "swc_" + keyCode, -1);
            if (swc > 0) {
                CarPlayManager.getInstance().sendKey(swc);
                return true;
            } else if (noticeShown) {
                //some hw key cannot set ,such as vol
                if (keyCode != 24 && keyCode != 25 && keyCode != 164) {
                    ToastUtil.show(this, getString(R.string.noticeSetSwc));
                    noticeShown = false;
                }

            }
        } else if (keyCode != KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Whether the touch counts as consumed depends entirely on dispatchTouch's return value.
        return dispatchTouch(event);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        AppLog.warn(logTag, "MainActivity surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AppLog.debug(logTag, "MainActivity surfaceCreated");

        // These are the surface's laid-out pixel dimensions, for example the letterboxed size on
        // portrait screens.
        targetWidth = surfaceView.getWidth();
        targetHeight = surfaceView.getHeight();
        VideoDecoder.getInstance().setSurface(holder.getSurface(), 0);
        VideoDecoder.getInstance().setVideoSize(targetWidth, targetHeight);

        if (serviceBound) {
            // The useffmpeg override to 800x480 applies only to what CarPlayManager and the prefs
            // receive; the decoder has already been given the surface size.
            if ((boolean) PrefsStore.get(this, "useffmpeg", false)) {
                targetWidth = 800;
                targetHeight = 480;
            }
            CarPlayManager.getInstance().setVideoSize(targetWidth, targetHeight);

            // serviceBound is already true inside this block, so the branch depends on foreground
            // alone. A surface created while already in foreground only sets pendingResume.
            if (serviceBound && !foreground) {
                CarPlayManager.getInstance().setForeground(true);
                foreground = true;
            } else {
                pendingResume = true;
            }
            PrefsStore.put(this,"videoWidth",targetWidth);
            PrefsStore.put(this,"videoHeight",targetHeight);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        AppLog.debug(logTag, "MainActivity surfaceDestroyed");

        // The manager is told about background only if this activity had set foreground earlier.
        // Clearing visible lets startOnce start again.
        if (foreground) {
            CarPlayManager.getInstance().setForeground(false);
        }
        foreground = false;
        VideoDecoder.getInstance().release();
        visible = false;
    }

    @Override
    protected void onServiceChanged(Object obj) {
        // When the service object arrives and pendingResume is set, the stored target size is
        // re-sent, and foreground is re-sent only if a device is connected.
        if (obj != null) {
            if (pendingResume) {
                CarPlayManager.getInstance().setVideoSize(targetWidth, targetHeight);
                if (CarPlayManager.getInstance().isConnected())
                    CarPlayManager.getInstance().setForeground(true);
            }

        }
    }

    @Override
    public void showNoDeviceMessage(String msg) {
        // Posts through uiHandler so callers on any thread can update the no-device text; case 98
        // applies it.
        Message message = new Message();
        message.what = 98;
        message.obj = msg;
        uiHandler.sendMessage(message);
    }

    private void layoutSurface() {
        //Fit the surface to the screen width with an 800x480 aspect ratio
        rawCoordinates = true;
        int width = deviceWidth;
        // Integer math keeps the 800:480 ratio. For a 1080-pixel-wide screen, 1080*480/800 gives
        // 648, so the surface is 1080x648, centered in its parent.
        int height = deviceWidth * 480 / 800;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(params);
        offsetX = 0;
        offsetY = 0;
    }
}
