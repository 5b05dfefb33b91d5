/*
 * Shows the app logo as an overlay icon near the right edge and lets the user drag it. onCreate
 * builds the ImageView and its layout params and adds the view. DragTouchListener changes that
 * same params object on each move and pushes it back through the service's window manager, and
 * onDestroy removes the view.
 */
package com.calbelio.app.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.IBinder
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.calbelio.app.R

class FloatingIconService : Service() {

    private var windowManager: WindowManager? = null
    private var iconView: ImageView? = null

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        //获取 WindowManager 服务
        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        //根据自己实际情况自定义chatHead图标
        iconView = ImageView(this)
        iconView?.setImageResource(R.mipmap.logo)

        // TYPE_APPLICATION_OVERLAY needs API 26 and overlay permission. FLAG_NOT_FOCUSABLE leaves
        // key input to the windows below. With Gravity.END, x counts from the right edge, and y is
        // an offset from the vertical center.
        val params = WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT).apply {
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
            x = 0
            y = 100
        }
        iconView?.setOnTouchListener(DragTouchListener(params, this))
        windowManager?.addView(iconView, params)
    }

    /**
     * Stores the params position and the raw touch point from ACTION_DOWN; each move applies the
     * finger's total displacement since then.
     */
    class DragTouchListener(private val params: WindowManager.LayoutParams,private val service: FloatingIconService) : View.OnTouchListener {
        private var startX = 0
        private var startY = 0
        private var touchX = 0f
        private var touchY = 0f

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = params.x
                    startY = params.y
                    touchX = event.rawX
                    touchY = event.rawY
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    // x is subtracted because END gravity measures from the right. E.g. starting
                    // at x 0 and moving the finger 40 px right gives x -40, so the icon follows
                    // the finger right.
                    params.x = startX - (event.rawX - touchX).toInt()
                    params.y = startY + (event.rawY - touchY).toInt()
                    service.windowManager!!.updateViewLayout(service.iconView, params)
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    return true
                }
            }
            // Other actions, such as cancel, are not consumed.
            return false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the view only if onCreate created it.
        if (iconView != null) {
            windowManager?.removeView(iconView)
        }
    }
}
