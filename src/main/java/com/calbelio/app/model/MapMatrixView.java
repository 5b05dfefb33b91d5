/*
 * Map view that passes every touch to the map and also detects a long press. A press starts a
 * timer; if the finger neither lifts nor moves more than 7 pixels within 1300 ms, the timer thread
 * sends the press position to the handler given through setLongClickHandler. Lifting, cancelling
 * or dragging stops the timer. The mode field is shared between the touch thread and the timer
 * thread, and both lock this view while they use it.
 */
package com.calbelio.app.model;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.amap.api.maps2d.MapView;

import java.util.Timer;
import java.util.TimerTask;

public class MapMatrixView extends MapView {

	/**
	 * Read and reset by the timer thread; since onTouchEvent is synchronized on the same view, its
	 * check and reset cannot interleave with a touch.
	 */
	int mode = NONE;
	PointF start = new PointF();
	/**
	 * Where the finger went down; it is sent to the handler and is the origin for the 7-pixel move
	 * test.
	 */
	PointF longClickStart = new PointF();
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int LONGCLICK = 2;
	float[] srcPoints, dstPoints;
	float oldDist = 1f;
	Timer timer;
	long startTime = 0;
	Handler mapViewHandler;

	public MapMatrixView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		// The map gets every event first so panning and zooming keep working; returning true below
		// consumes the whole gesture.
		super.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			// save the start time
			startTime = System.currentTimeMillis();
			longClickStart.set(event.getX(), event.getY());
			mode = LONGCLICK;

			// Fires first after 1300 ms, then every 2000 ms until UP or CANCEL cancels it; only a
			// run that still sees LONGCLICK sends, and it resets mode to NONE, so one press sends
			// at most once.
			timer = new Timer();
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					synchronized (MapMatrixView.this) {
					if (mode == LONGCLICK) {
						Message message = new Message();
						message.what = 0;
						Bundle bundle = new Bundle();
						bundle.putFloat("x", longClickStart.x);
						bundle.putFloat("y", longClickStart.y);
						message.setData(bundle);

						mapViewHandler.sendMessage(message);
						mode = NONE;
						Log.d("MapMatrixView", "Longclick timer");
					}
					}

				}

			}, 1300, 2000);

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			mode = NONE;
			break;

		case MotionEvent.ACTION_MOVE:
			// if the long click timer is pending and the finger has moved over some distance then set mode to DRAG
			if (timer != null) {
				// Example: down at (100,100) and a move to (108,100) gives 8 > 7, so the gesture
				// becomes a drag and no long click is sent; a move to (105,105) keeps the timer.
				if (Math.abs(event.getX() - longClickStart.x) > 7 || Math.abs(event.getY() - longClickStart.y) > 7) {
					mode = DRAG;
					timer.cancel();
					timer = null;
				}
			}
			break;
		}

		return true;
	}

	/**
	 * The timer sends straight to this handler, so set it before any press can last 1300 ms;
	 * messages have what 0 and float extras x and y.
	 */
	public void setLongClickHandler(Handler handler) {
		mapViewHandler = handler;
	}

}
