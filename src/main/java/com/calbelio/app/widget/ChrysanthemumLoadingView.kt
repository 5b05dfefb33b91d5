/*
 * Draws a spinner of twelve spokes around the view's centre, each with its own transparency, and
 * shifts which spoke is brightest so the highlight seems to travel around the circle. Spoke
 * length, stroke width and colour are read from XML attributes at construction, but nothing is
 * drawn until setupPaint builds the Paint, which also replaces the colour with white or dark grey.
 * startAnimation drives an integer phase from 12 down to 1 every second, forever, and each update
 * stores it and invalidates. onDraw turns the phase into per-spoke alpha around the centre that
 * onMeasure computes.
 */
package com.calbelio.app.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.calbelio.app.R
import android.os.SystemClock

class ChrysanthemumLoadingView @JvmOverloads constructor(
    mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(mContext, attrs, defStyleAttr) {
    private var width = 0
    private var height = 0
    private var centerX = 0
    private var centerY = 0
    private var paint: Paint? = null
    private var animator: ValueAnimator? = null
    /**
     * Fallbacks handed to the typed-array getters; the working values below start at the same
     * numbers.
     */
    private val defaultColor = -0x666667
    private val defaultStrokeWidth = 10
    private val defaultLineLength = 20
    private var strokeWidth = 10
    private var color = -0x666667
    private var lineLength = 20
    /**
     * Current animation step, 12 down to 1; onDraw offsets every spoke's alpha by it.
     */
    private var phase = 1
    private var startTime: Long = 0

    init {
        startTime = SystemClock.elapsedRealtime()
        loadAttributes(mContext, attrs)
    }

    private fun loadAttributes(mContext: Context, attrs: AttributeSet?) {
        // The index loop visits only attributes set in XML, so unset ones keep the field
        // initialisers; the dimension getters return pixels.
        val array = mContext.obtainStyledAttributes(attrs, R.styleable.ChrysanthemumLoadingView)
        val count = array.indexCount
        for (i in 0 until count) {
            val attr = array.getIndex(i)
            when (attr) {
                R.styleable.ChrysanthemumLoadingView_color -> color = array.getColor(
                    attr, defaultColor
                )
                R.styleable.ChrysanthemumLoadingView_lineLength -> lineLength = array.getDimensionPixelSize(
                    attr, defaultLineLength
                )
                R.styleable.ChrysanthemumLoadingView_strokeWidth -> strokeWidth = array.getDimensionPixelSize(
                    attr, defaultStrokeWidth
                )
            }
        }
        array.recycle()
    }

    // Resets the animator duration scale to 1 when it has been set to 0, so the animation still runs.
    private fun applyDurationScale() {
        try {
            // From API 28 this does nothing; below it, any reflection failure is caught and
            // ignored, leaving the scale as it was.
            if (Build.VERSION.SDK_INT >= 28) return
            val durationScaleField = ValueAnimator::class.java.getDeclaredField("sDurationScale")
            durationScaleField.isAccessible = true
            val durationScale = durationScaleField.getFloat(null)
            if (durationScale == 0f) {
                durationScaleField.setFloat(null, 1f)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Must be called before anything appears, because onDraw skips drawing while paint is null; it
     * overrides any XML colour but keeps the XML stroke width.
     */
    fun setupPaint(whiteStyle: Boolean) {
        if (whiteStyle) {
            color = Color.WHITE
            paint = Paint()
        } else {
            color = Color.argb(255, 66, 66, 66)
            paint = Paint()
        }
        paint!!.isAntiAlias = true
        paint!!.strokeCap = Paint.Cap.ROUND
        paint!!.style = Paint.Style.STROKE
        paint!!.color = color
        paint!!.strokeWidth =  strokeWidth.toFloat()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    override fun onMeasure( widthMeasureSpec: Int,  heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        width = MeasureSpec.getSize(widthMeasureSpec)
        height = MeasureSpec.getSize(heightMeasureSpec)
        // The centre comes from the spec sizes rather than the measured size, so it is half of the
        // space the parent offered.
        centerX = width / 2
        centerY = height / 2
    }


    fun startAnimation() {
        // The animator is built once; later calls restart the same instance, so update listeners
        // never stack up.
        if (animator == null) {
            animator = ValueAnimator.ofInt(12, 1)
            animator?.duration = 1000
            animator?.interpolator = LinearInterpolator()
            animator?.repeatCount = ValueAnimator.INFINITE
            animator?.repeatMode = ValueAnimator.RESTART
            animator?.addUpdateListener { animation -> onAnimationUpdate(this@ChrysanthemumLoadingView, animation) }
            applyDurationScale()
        }
        animator!!.start()
    }

    fun stopAnimation() {
        // Does nothing if startAnimation was never called.
        animator?.end() ?:return
    }

    private fun onAnimationUpdate(view: ChrysanthemumLoadingView, animation: ValueAnimator) {
        view.phase = animation.animatedValue as Int
        if (SystemClock.elapsedRealtime() - view.startTime >= 3000) view.startTime = SystemClock.elapsedRealtime()
        view.invalidate()
    }

    override fun onDraw( canvas: Canvas) {
        super.onDraw(canvas)
        for (i in 0..11) {
            paint?.let {
                // With phase 1, spoke 0 gets (0+1+1)%12*255/12 = 42, spoke 10 gets 0, fully
                // transparent, and spoke 9 gets 11*255/12 = 233, the brightest; each drop in phase
                // moves the brightest spoke to the next index, one step clockwise.
                val alpha = (i + 1 + phase) % 12 * 255 / 12
                paint!!.alpha = alpha
                // Each spoke runs outward from lineLength to twice lineLength above the centre;
                // centre (50,50) and lineLength 20 give a line from y 30 to y 10.
                canvas.drawLine(
                    centerX.toFloat(),
                    (centerY - lineLength).toFloat(),
                    centerX.toFloat(),
                    (centerY - lineLength * 2).toFloat(),
                    it
                )
            }
            // Rotating outside the paint check keeps the twelve 30-degree turns at 360 in total,
            // so the canvas ends where it began.
            canvas.rotate(30f, centerX.toFloat(), centerY.toFloat())
        }
    }



}
