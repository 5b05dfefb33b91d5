/*
 * Paints a backdrop of five soft circles, each filled with a radial gradient that fades from a
 * translucent color to transparent. updateColors picks the palette. The first onMeasure computes
 * center and radius and calls initGradients, which fixes the circle positions and builds the
 * shaders. After that, updateColors rebuilds the shaders at the same positions, and onDraw draws
 * each circle with its gradient.
 */
package com.calbelio.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.preference.PreferenceManager
import android.util.AttributeSet
import android.view.View

import java.util.Random

class BackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {

    private lateinit var colors: IntArray
    private lateinit var paint: Paint

    // 中心坐标
    private var centerX = 0f
    private var centerY = 0f

    // 半径
    private var radius = 0f
    private lateinit var radiaGradients: Array<RadialGradient>
    private var tempX = 0f
    private var tempY = 0f
    private var random: Random? = null
    private lateinit var cxs: FloatArray
    private lateinit var cys: FloatArray
    private var lastWidth = 0f
    private var lastHeight = 0f
    private var initialized = false
    private var lightTheme = false

    init {
        initView()
    }

    private fun initView() {
        paint = Paint().apply {
            style = Paint.Style.FILL_AND_STROKE
        }
        // With the stored flag absent (false), the negation passes true and the 40% alpha palette
        // is used.
        lightTheme = !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("lightTheme", false)
        updateColors(lightTheme, false)
        // Both palettes hold five colors, so position arrays sized once stay valid after a palette
        // swap.
        cxs = FloatArray(colors.size)
        cys = FloatArray(colors.size)
        random = Random(System.currentTimeMillis())
    }

    private fun initGradients(centerX: Float, centerY: Float, radius: Float) {
        for (i in colors.indices) {
            // Spreads the circles across the width: a measured size of 1000 by 2000 gives centerX
            // 500 and radius 250, so x is 125, 325, 525, 725 and 925.
            tempX = 2 * centerX / colors.size * i + radius / 2
            // y lies in [2/3·centerY, 2/3·centerY + centerY/2). nextInt needs a positive bound, so
            // the bound is kept at least 1.
            tempY = (centerY + (0 - centerY / 3) + random!!.nextInt((centerY / 2).toInt().coerceAtLeast(1)))
            // Positions are stored only while still zero, so later rebuilds keep where each circle
            // first landed.
            if (cxs[i] <= 0 || cys[i] <= 0) {
                cxs[i] = tempX
                cys[i] = tempY
            }
        }
        radiaGradients = Array(colors.size) { i ->
            RadialGradient(cxs[i], cys[i], 300f, colors[i], 0x00000000, Shader.TileMode.CLAMP)
        }
        initialized = true
    }

    fun updateColors(isLight: Boolean, flag: Boolean) {
        colors = if (isLight) {
            intArrayOf(
                Color.argb(0x6A, 0xFF, 0xFF, 0x00),  // YELLOW 40%
                Color.argb(0x6A, 0x99, 0xFF, 0xCC),  // GREENISH 40%
                Color.argb(0x6A, 0xCC, 0x99, 0x33),  // BROWN 40%
                Color.argb(0x6A, 0x33, 0x33, 0xCC),  // BLUE 40%
                Color.argb(0x6A, 0xCC, 0x00, 0x33)   // RED 40%
            )
        } else {
            intArrayOf(
                Color.argb(0xB0, 0xFF, 0xFF, 0x00),  // YELLOW 70%
                Color.argb(0xB0, 0x33, 0xFF, 0xCC),  // GREENISH 70%
                Color.argb(0xB0, 0xCC, 0x99, 0x33),  // BROWN 70%
                Color.argb(0xB0, 0x33, 0x33, 0xCC),  // BLUE 70%
                Color.argb(0xB0, 0xCC, 0x00, 0x33)   // RED 70%
            )
        }
        // Once laid out, the gradients are rebuilt with the new colors at the kept positions.
        if (initialized) initGradients(centerX, centerY, radius)
        // postInvalidate may be called from any thread; false leaves the redraw to the caller.
        if (flag) postInvalidate()
    }

    fun onPause() {}
    fun onResume() {}
    fun onReset() {}

    override fun onDraw(canvas: Canvas) {
        for (i in colors.indices) {
            paint.apply {
                color = colors[i]
                shader = radiaGradients[i]
            }
            canvas.drawCircle(cxs[i], cys[i], radius, paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The measure spec values, not the sizes, are compared, so recomputing happens only when a
        // spec changes.
        if (lastWidth.toInt() != widthMeasureSpec || lastHeight.toInt() != heightMeasureSpec) {
            lastWidth = widthMeasureSpec.toFloat()
            lastHeight = heightMeasureSpec.toFloat()

            centerX = (measuredWidth shr 1).toFloat()
            centerY = (measuredHeight shr 1).toFloat()
            // Circle radius is half the smaller half-dimension, a quarter of the shorter side.
            radius = 50 * centerX.coerceAtMost(centerY) / 100

            // Gradients are built only on the first pass; later passes just update center and
            // radius, which the next updateColors uses.
            if (!initialized) {
                initGradients(centerX, centerY, radius)
            }
        }
    }
}
