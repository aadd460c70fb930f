package com.zoho.creator.ui.base

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The app's text view; with isFontIcon (attribute isFontIcon in layouts) it shows glyphs of the app's icon font.
 */
open class ZCCustomTextView(context: Context?, attrs: AttributeSet?) : AppCompatTextView(context!!, attrs) {
    var isFontIcon = false
        set(value) {
            field = value
            if (value) {
                typeface = FontIconDrawable.getTypeface(context, FontIconDrawable.ICON_FONT)
            }
        }

    init {
        val attributes = context!!.obtainStyledAttributes(attrs, R.styleable.ZCCustomTextView)
        isFontIcon = attributes.getBoolean(R.styleable.ZCCustomTextView_isFontIcon, false)
        attributes.recycle()
    }
}
