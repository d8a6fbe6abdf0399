/*
 * Text view that always draws in one of two Averta font files loaded from the app's assets.
 */
package com.master.sweeper.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class AvertaTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * The passed typeface is ignored, and only a style of exactly BOLD picks the bold file, so
     * ITALIC or BOLD_ITALIC get the regular one. A new Typeface is read from assets on every call.
     */
    override fun setTypeface(tf: Typeface?, style: Int) {
        val typeface: Typeface = if (style == Typeface.BOLD) {
            Typeface.createFromAsset(context.assets, "fonts/Averta-Bold.ttf")
        } else {
            Typeface.createFromAsset(context.assets, "fonts/Averta-Regular.ttf")
        }
        super.setTypeface(typeface)
    }
}
