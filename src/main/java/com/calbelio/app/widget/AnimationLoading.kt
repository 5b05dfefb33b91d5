/*
 * Draws a loading spinner of six colored dots, spaced 60 degrees apart on a 90-pixel ring that
 * turns once every 1200 ms. The first onDraw creates a RotatingPainter, whose animator starts at
 * once; each tick writes the angle into mBigCircleRotateAngle and invalidates, which draws the
 * next frame. Detaching cancels the animator and drops the painter. onSizeChanged supplies the
 * center and half-diagonal that both drawing steps read.
 */
package com.calbelio.app.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class AnimationLoading @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null
) :
    View(context, attrs) {
    private var painter: Painter? = null
    var mBigCircleRotateAngle = 0f
    private var bigCircleRadius = 90.0f
    var mBgStrokeCircleRadius = 0f
    private val smallCircleRadius = 20.0f
    var mDiagonalDist = 0f
    private val colors = intArrayOf(Color.RED, Color.DKGRAY, Color.YELLOW, Color.BLUE, Color.LTGRAY, Color.GREEN)
    private lateinit var center: PointF
    private lateinit var strokePaint: Paint
    private lateinit var fillPaint: Paint

    init {
        initPaints()
    }

    private fun drawBgStrokeCircle(canvas: Canvas) {
        if (mBgStrokeCircleRadius > 0) {
            // The stroke is centered between mBgStrokeCircleRadius and mDiagonalDist and is as
            // wide as their gap, so it covers that whole band out to the corners. Example: a
            // 300x400 view gives 250, and a radius of 100 draws width 150 at radius 175, covering
            // 100 to 250.
            strokePaint.strokeWidth = mDiagonalDist - mBgStrokeCircleRadius
            canvas.drawCircle(
                center.x,
                center.y,
                mBgStrokeCircleRadius + (mDiagonalDist - mBgStrokeCircleRadius) / 2,
                strokePaint
            )
        } else {
            // While mBgStrokeCircleRadius stays at its initial 0, the whole view is filled white
            // instead.
            canvas.drawColor(Color.WHITE)
        }
    }

    private fun drawColorCircles(canvas: Canvas) {
        val angle = (2 * Math.PI / colors.size).toFloat()
        for (i in colors.indices) {
            // Dot i sits at 60 degrees times i plus the animated rotation, measured from the
            // center.
            val cx = (bigCircleRadius * cos((angle * i + mBigCircleRotateAngle).toDouble())).toFloat() + center.x
            val cy = (bigCircleRadius * sin((angle * i + mBigCircleRotateAngle).toDouble())).toFloat() + center.y
            fillPaint.color = colors[i]
            canvas.drawCircle(cx, cy, smallCircleRadius, fillPaint)
        }
    }

    private fun initPaints() {
        center = PointF()
        fillPaint = Paint().apply {
            isAntiAlias = true
        }
        // Copies the anti-alias setting from fillPaint before switching to a white stroke.
        strokePaint = Paint(fillPaint).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (painter == null) {
            painter = RotatingPainter()
        }
        painter!!.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        center.x = w / 2.0f
        center.y = h / 2.toFloat()
        mDiagonalDist = (sqrt((w * w + h * h).toDouble()) / 2).toFloat()
    }

    override fun onDetachedFromWindow() {
        (painter as? RotatingPainter)?.stop()
        // The painter is recreated, and its animator restarted, on the next draw after reattach.
        painter = null
        super.onDetachedFromWindow()
    }

    private abstract inner class Painter {
        abstract fun draw(canvas: Canvas)
    }

    private inner class RotatingPainter : Painter() {
        private val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 2 * Math.PI.toFloat()).apply {
            interpolator = LinearInterpolator()
            duration = 1200
            addUpdateListener { animation ->
                mBigCircleRotateAngle = animation.animatedValue as Float
                invalidate()
            }
            repeatCount = ValueAnimator.INFINITE
            start()
        }

        fun stop() = animator.cancel()

        override fun draw(canvas: Canvas) {
            drawBgStrokeCircle(canvas)
            drawColorCircles(canvas)
        }
    }
}
