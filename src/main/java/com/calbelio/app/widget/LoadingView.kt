/*
 * Draws six translucent coloured circles on a SurfaceView and keeps them drifting inside small
 * per-circle boxes while the status is LOADING or COMPLETE. A one-second ValueAnimator repeats
 * forever. It is started when the surface is created and cancelled when it is destroyed. On each
 * frame it steps every circle and invalidates, so onDraw repaints them. Positions and boxes depend
 * on the view centre, so onMeasure seeds the circles and replays any status requested before
 * measurement through applyStatus. The theme picks the colour array, whose length sizes every
 * per-circle array.
 */
package com.calbelio.app.widget

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.animation.LinearInterpolator
import com.calbelio.app.R
import java.util.Random

class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : SurfaceView(context, attrs, defStyle), SurfaceHolder.Callback {

    private lateinit var paint: Paint
    private var centerX = 0f
    private var centerY = 0f
    private var ringRadius = 0f
    private var currentX = 0f
    private var currentY = 0f
    /**
     * Its length is the circle count that every loop and per-circle array below follows.
     */
    private lateinit var colors: IntArray
    private lateinit var circleXs: FloatArray
    private lateinit var circleYs: FloatArray
    /**
     * Direction flags per circle; with the min and max arrays they form the box each circle
     * bounces inside.
     */
    private lateinit var xIncreasing: BooleanArray
    private lateinit var xMax: FloatArray
    private lateinit var xMin: FloatArray
    private lateinit var yIncreasing: BooleanArray
    private lateinit var yMax: FloatArray
    private lateinit var yMin: FloatArray
    private lateinit var radii: FloatArray
    private lateinit var random: Random
    /**
     * Holds the raw measure spec ints, not pixel sizes, for the repeat check in onMeasure.
     */
    private var lastWidth = 0f
    private var lastHeight = 0f
    private var initialized = false
    private var animatorSet: AnimatorSet? = null
    private var status: Status? = null

    /**
     * Status requested before the view had a size; applyStatus resets it to IDLE once a status is
     * applied.
     */
    private var targetStatus = Status.IDLE
    private var stateApplied = false
    private var darkTheme = false

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingView)
        typedArray.recycle()
        initPaintAndArrays()
        createAnimator()
        holder.addCallback(this)
        // SurfaceView does not draw by default; onDraw paints the circles.
        setWillNotDraw(false)
    }

    /**
     * Moves circle i one step per axis between its bounds. In LOADING it rises 0.4 and falls 0.6
     * per frame. In COMPLETE it moves 2 either way. Hitting a bound only flips the flag, so that
     * frame the circle does not move on that axis. IDLE, STOP and null leave it still.
     */
    private fun stepCircle(i: Int) {
        when (status) {
            Status.LOADING -> {
                if (xIncreasing[i])
                    if (circleXs[i] >= xMax[i])
                        xIncreasing[i] = false
                    else
                        circleXs[i] = (circleXs[i] + .4).toFloat()
                else
                    if (circleXs[i] <= xMin[i])
                        xIncreasing[i] = true
                    else
                        circleXs[i] = (circleXs[i] - .6).toFloat()

                if (yIncreasing[i])
                    if (circleYs[i] >= yMax[i])
                        yIncreasing[i] = false
                    else
                        circleYs[i] = (circleYs[i] + .4).toFloat()
                else
                    if (circleYs[i] <= yMin[i])
                        yIncreasing[i] = true
                    else
                        circleYs[i] = (circleYs[i] - .6).toFloat()
                currentX = circleXs[i]
                currentY = circleYs[i]
            }

            // A circle outside its new box first flips toward it, then walks in 2 per frame, which
            // pulls it to the centre after COMPLETE is applied.
            Status.COMPLETE -> {
                if (xIncreasing[i])
                    if (circleXs[i] >= xMax[i])
                        xIncreasing[i] = false
                    else
                        circleXs[i] += 2
                else
                    if (circleXs[i] <= xMin[i])
                        xIncreasing[i] = true
                    else
                        circleXs[i] -= 2

                if (yIncreasing[i])
                    if (circleYs[i] >= yMax[i])
                        yIncreasing[i] = false
                    else
                        circleYs[i] += 2
                else
                    if (circleYs[i] <= yMin[i])
                        yIncreasing[i] = true
                    else
                        circleYs[i] -= 2
                currentX = circleXs[i]
                currentY = circleYs[i]
            }
            else -> {}
        }
    }

    private fun updateCircles() {
        for (i in 0 until colors.size) {
            stepCircle(i)
        }
    }

    private fun createAnimator() {
        // The animated value is never read; the animator acts only as a per-frame tick.
        val animatorX = ValueAnimator.ofFloat(0f, 1f)
        animatorX.duration = 1000L
        animatorX.repeatCount = ValueAnimator.INFINITE
        animatorX.interpolator = LinearInterpolator()
        animatorX.addUpdateListener {
            if (status === Status.LOADING || status === Status.COMPLETE) {
                updateCircles()
                invalidate()
            }
        }
        // Cancelling the old set first keeps two tickers from stepping the circles twice per
        // frame.
        if (animatorSet != null) {
            animatorSet!!.cancel()
            animatorSet = null
        }
        animatorSet = AnimatorSet()
        animatorSet!!.playTogether(animatorX)
    }

    private fun initCircles(centerX: Float, centerY: Float, ringRadius: Float) {
        for (i in 0..colors.lastIndex) {
            // Circles are spaced evenly across the width. For example, at 600x400 the centre is
            // (300, 200) and ringRadius is 120, so circle 2 gets x = 600 / 6 * 2 + 60 = 260, and y
            // falls between about 133 and 333.
            currentX = centerX * 2 / colors.size * i + ringRadius / 2
            // nextInt needs a positive bound, so a centerY under 1 counts as 1.
            currentY = 0 - centerY / 3 + centerY + random.nextInt((centerY).toInt().coerceAtLeast(1))
            // Arrays start at zero, so the first call places every circle, while a circle that
            // already has a positive position keeps it.
            if (circleXs[i] <= 0 || circleYs[i] <= 0) {
                circleXs[i] = currentX
                circleYs[i] = currentY
                radii[i] = ringRadius
            }
        }
        initialized = true
    }

    private fun initPaintAndArrays() {
        paint = Paint()
        paint.style = Paint.Style.FILL_AND_STROKE
        // The theme is dark unless the "lightTheme" preference is true, including when the
        // preference is missing.
        darkTheme = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("lightTheme", false).not()
        // This must run before the allocations below, because they read colors.size.
        setTheme(darkTheme, false)
        circleXs = FloatArray(colors.size)
        circleYs = FloatArray(colors.size)
        xIncreasing = BooleanArray(colors.size)
        yIncreasing = BooleanArray(colors.size)
        xMax = FloatArray(colors.size)
        yMax = FloatArray(colors.size)
        xMin = FloatArray(colors.size)
        yMin = FloatArray(colors.size)
        random = Random(System.currentTimeMillis())
        radii = FloatArray(colors.size)
    }

    /**
     * Applies a status only once the view has a size. The same boxes are later used by stepCircle
     * on the animator's ticks.
     */
    @Synchronized
    private fun applyStatus(value: Status) {
        // Not measured yet: keep the requested status until onMeasure
        if (centerX <= 0 || centerY <= 0 || ringRadius <= 0) {
            targetStatus = value
            stateApplied = false
            return
        }
        if (targetStatus === status) {
            Log.d("LoadingView", "$targetStatus $status")
            return
        }
        when (value) {
            // Entering IDLE or LOADING from any other status builds the drifting boxes; if the
            // view is already LOADING, it returns with nothing changed.
            Status.IDLE, Status.LOADING -> if (status !== Status.LOADING) {
                for (i in 0 until colors.size) {
                    val cx = centerX * 2 / colors.size * i + ringRadius / 2
                    // With centerY 200 the bound is 66 * 2 = 132, so cy lies between about 133 and
                    // 265.
                    val cy = 0 + centerY / 3 * 2 + random.nextInt(centerY.toInt() / 3 * 2)
                    // Even circles start moving right; circles 1 and 4 start moving down.
                    xIncreasing[i] = i % 2 == 0
                    yIncreasing[i] = (i + 2) % 3 == 0
                    // The boxes widen with i. Circle 0 spans cx - 25 to cx + 25, and circle 5
                    // spans cx - 40 to cx + 35.
                    xMax[i] = cx + 25 + i * 2
                    yMax[i] = cy + 18 + i * 4
                    xMin[i] = cx - 25 - i * 3
                    yMin[i] = cy - 14 - i * 7
                }
            } else {
                return
            }

            Status.COMPLETE -> {
                if (status === Status.COMPLETE) {
                    return
                } else
                    for (i in 0 until colors.size) {
                        if (centerX <= 0 || centerY <= 0 || ringRadius <= 0)
                            continue
                        xIncreasing[i] = i % 2 == 0
                        yIncreasing[i] = (i + 2) % 3 == 0
                        // The boxes centre on the view middle. With centerX 300, circle 1 moves
                        // between x = 252 and 357.
                        xMax[i] = centerX + 55 + i * 2
                        yMax[i] = centerY + 18 + i * 4
                        xMin[i] = centerX - 45 - i * 3
                        yMin[i] = centerY - 14 - i * 7
                    }
            }
            else -> {}
        }
        // The pending request is cleared so onMeasure does not replay it.
        status = value
        targetStatus = Status.IDLE
        stateApplied = true
    }

    /**
     * Both palettes have six entries, which must match the arrays sized once in
     * initPaintAndArrays. Alpha is 0x9a for dark and 0xc0 for light. postInvalidate can be called
     * off the UI thread.
     */
    fun setTheme(darkTheme: Boolean, redraw: Boolean) {
        colors = if (darkTheme)
            intArrayOf(
                Color.argb(0x9a, 0xff, 0xff, 0x00),
                Color.argb(0x9a, 0x99, 0xff, 0xcc),
                Color.argb(0x9a, 0xcc, 0x99, 0x33),
                Color.argb(0x9a, 0x33, 0x33, 0xcc),
                Color.argb(0x9a, 0xcc, 0x00, 0x33),
                Color.argb(0x9a, 0x99, 0x66, 0xff)
            )
        else
            intArrayOf(
                Color.argb(0xc0, 0xff, 0xff, 0x00),
                Color.argb(0xc0, 0x33, 0xff, 0xcc),
                Color.argb(0xc0, 0xcc, 0x99, 0x33),
                Color.argb(0xc0, 0x33, 0x33, 0xcc),
                Color.argb(0xc0, 0xcc, 0x00, 0x33),
                Color.argb(0xc0, 0x99, 0x66, 0xff)
            )
        if (redraw) {
            postInvalidate()
        }
    }


    /**
     * Radii stay 0 until initCircles runs, so nothing visible is drawn before the first measure.
     */
    override fun onDraw(canvas: Canvas) {
        for (i in colors.indices) {
            paint.color = colors[i]
            canvas.drawCircle(circleXs[i], circleYs[i], radii[i], paint)
        }
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, i: Int, i1: Int, i2: Int) {
    }

    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
        // The set is started only once, so a surface recreated while it is still running is not
        // restarted.
        if (animatorSet == null || !animatorSet!!.isStarted) {
            animatorSet?.start()
        }
        if (status === Status.LOADING) {
            if (!stateApplied) applyStatus(Status.LOADING)
        }
    }

    /**
     * Stops the per-frame stepping while there is no surface.
     */
    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
        animatorSet?.cancel()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The check compares measure specs, so later passes with identical specs skip the centre
        // recomputation.
        if (lastWidth.toInt() == widthMeasureSpec && lastHeight.toInt() == heightMeasureSpec)
            return
        lastWidth = widthMeasureSpec.toFloat()
        lastHeight = heightMeasureSpec.toFloat()
        // Half the measured size by shift. For example, a width of 601 gives 300.
        centerX = (measuredWidth shr 1).toFloat()
        centerY = (measuredHeight shr 1).toFloat()
        // For 600x400 this gives min(300, 200) * 60 / 100 = 120.
        ringRadius = Math.min(centerX, centerY) * 60 / 100
        // Only the first measure seeds circles and replays the pending status; later ones just
        // redraw, and the existing boxes keep the old centre.
        if (!initialized) {
            initCircles(centerX, centerY, ringRadius)
            if (status != targetStatus)
                applyStatus(targetStatus)
        } else
            invalidate()
    }

    /**
     * STOP matches no branch in applyStatus or stepCircle, so once applied the circles freeze
     * where they are.
     */
    enum class Status {
        IDLE, LOADING, COMPLETE, STOP
    }
}
