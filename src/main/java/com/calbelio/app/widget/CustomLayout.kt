/*
 * Lays out children in wrapping rows. onMeasure measures every child against the layout's own
 * specs and takes the size the parent offers, so the layout does not grow to fit its content.
 * onLayout then places children in order by their measured sizes, starting each new row below the
 * tallest child of the row before.
 */
package com.calbelio.app.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

class CustomLayout : ViewGroup {

    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    @SuppressLint("NewApi")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            View.getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        )
    }

    // Places children left to right, wrapping to a new row once the row has reached the layout's width.
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var childLeft = 0
        var childTop = 0
        // Height of the tallest child in the current row; reset on a wrap and then set from the
        // child that starts the new row.
        var viewHeight = 0
        val count = childCount
        for (i in 0 until count) {
            val childView = getChildAt(i)
            val childWidth = childView.measuredWidth
            val childHeight = childView.measuredHeight
            // A child stays on the current row while its left edge is inside the width, even if it
            // overflows; with width 100 and widths 60, 60, 30, the second child spans 60 to 120
            // and only the third wraps to x 0.
            if (childLeft < width) {
                childView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight)
                childLeft += childWidth
            } else {
                childLeft = 0
                childTop += viewHeight
                childView.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight)
                childLeft += childWidth
                viewHeight = 0
            }
            if (childHeight > viewHeight) {
                viewHeight = childHeight
            }
        }
    }
}
