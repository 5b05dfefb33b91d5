/*
 * A View subclass with no drawing or state of its own; only the three-argument constructor calls
 * init, and init is empty.
 */
package com.calbelio.app.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

class SWCView : View {

    constructor(context: Context?): super(context, null)
    constructor(context: Context?, attrs: AttributeSet?): super(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {

    }

    companion object
}
