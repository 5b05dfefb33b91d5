/*
 * Draws an image view's drawable as a circle, as a rounded rectangle or as plain content,
 * depending on a shape read from XML attributes. Construction reads the shape and corner radius,
 * then creates the anti-aliased paint. For the two rounded shapes, onDraw renders the drawable
 * into a view-sized bitmap through the image matrix and fills the shape with a BitmapShader built
 * from it. onMeasure makes the view square for the circle shape, so the circle fills it.
 */
package com.calbelio.app.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue

import android.support.v7.widget.AppCompatImageView

import com.calbelio.app.R

class RoundImageView : AppCompatImageView {
    private var paint: Paint? = null
    private var shape = SHAPE_RECTANGLE
    /**
     * The default is 10dp converted to pixels, and XML can override it. This initializer runs
     * after the superclass constructor, so resources are already available.
     */
    private var cornerRadius = dpToPx(10f)

    /**
     * This constructor skips readAttributes, so the shape stays rectangle and the corner radius
     * stays at its default.
     */
    constructor(context: Context?) : super(context!!) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        readAttributes(context, attrs, defStyleAttr)
        initPaint()
    }

    /**
     * The result is truncated toward zero. For example, 10dp at density 2.0 gives 20 px, and at
     * density 1.5 gives 15 px.
     */
    private fun dpToPx(dp: Float): Int {
        return TypedValue
            .applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                resources.displayMetrics
            ).toInt()
    }

    /**
     * The bitmap matches the view's full size. Applying the image matrix first makes it hold the
     * drawable exactly as the scale type places it, so the shader can map bitmap pixels one-to-one
     * onto the canvas.
     */
    private fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) {
            return null // Don't do anything without a proper drawable
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val drawableMatrix = imageMatrix
        if (drawableMatrix != null) {
            canvas.concat(drawableMatrix)
        }
        drawable.draw(canvas)
        return bitmap
    }

    private fun initPaint() {
        paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    }

    private fun readAttributes(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) {
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.RoundImageView, defStyleAttr, 0
        )
        // Without the attribute, or with no AttributeSet at all, the shape stays rectangle.
        shape = if (array.hasValue(R.styleable.RoundImageView_calbelio_shape)
        )
            array.getInt(R.styleable.RoundImageView_calbelio_shape, SHAPE_RECTANGLE)
        else SHAPE_RECTANGLE
        cornerRadius =
                if (array.hasValue(R.styleable.RoundImageView_calbelio_corner_radius)
                )
                    array.getDimensionPixelSize(
                        R.styleable.RoundImageView_calbelio_corner_radius,
                        cornerRadius
                    ).toFloat().toInt()
                else cornerRadius
        // The TypedArray must be recycled after its last read.
        array.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        val drawable = drawable ?: return
        val drawableMatrix: Matrix? = imageMatrix

        if (drawable.intrinsicWidth == 0 || drawable.intrinsicHeight == 0) {
            return //图片没有内部宽高时不绘制
        }
        // With no matrix and no top or left padding, the drawable is drawn directly without saving
        // canvas state.
        if (drawableMatrix == null && paddingTop == 0 && paddingLeft == 0) {
            drawable.draw(canvas)
        } else {
            // Capturing the count lets a single restore undo the clip, translation and matrix
            // applied below.
            val saveCount = canvas.saveCount
            canvas.save()
            // The cropToPadding getter exists only from API 16. The clip uses scroll-adjusted
            // coordinates, because the canvas is still in scrolled view space at this point.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && cropToPadding) {
                val scrollX = scrollX
                val scrollY = scrollY
                canvas.clipRect(
                    scrollX + paddingLeft, scrollY + paddingTop,
                    scrollX + right - left - paddingRight,
                    scrollY + bottom - top - paddingBottom
                )
            }
            // After this translation, the point (0,0) is the top-left corner of the content area
            // inside the padding.
            canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
            if (shape == SHAPE_ROUND) {
                val b = drawableToBitmap(drawable)
                paint!!.shader =
                    BitmapShader(b!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                // For a 200x200 view, the circle has its centre at (100,100) and a radius of 100.
                // onMeasure keeps width equal to height, so the radius also fits vertically.
                canvas.drawCircle(
                    (width / 2).toFloat(),
                    (height / 2).toFloat(),
                    (width / 2).toFloat(),
                    paint!!
                )
            } else if (shape == SHAPE_ROUND_CORNER) {
                val b = drawableToBitmap(drawable)
                paint!!.shader =
                    BitmapShader(b!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                // The rectangle covers the content area only. For a 300x200 view with 10px padding
                // on every side, it spans 280x180.
                val rectF = RectF()
                rectF.left = 0f
                rectF.top = 0f
                rectF.right = (width - paddingLeft - paddingRight).toFloat()
                rectF.bottom = (height - paddingTop - paddingBottom).toFloat()
                canvas.drawRoundRect(
                    rectF,
                    cornerRadius.toFloat(),
                    cornerRadius.toFloat(),
                    paint!!
                )
            } else {
                // In the rectangle shape, the image matrix is applied directly, matching ordinary
                // ImageView drawing.
                if (drawableMatrix != null) {
                    canvas.concat(drawableMatrix)
                }
                drawable.draw(canvas)
            }
            canvas.restoreToCount(saveCount)
        }
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        val oldShape = shape
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The larger side shrinks to the smaller one. For example, a measured 300x200 becomes
        // 200x200.
        if (oldShape == SHAPE_ROUND) {
            val measureDimension =
                Math.min(measuredHeight, measuredWidth)
            setMeasuredDimension(measureDimension, measureDimension)
        }
    }

    /**
     * These are compared with the integer read from calbelio_shape.
     */
    companion object {
        /**
         * Any integer other than 1 or 2 falls through to the plain drawing branch in onDraw.
         */
        private const val SHAPE_RECTANGLE = 0
        private const val SHAPE_ROUND = 1
        private const val SHAPE_ROUND_CORNER = 2
    }
}
