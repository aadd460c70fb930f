package com.zoho.creator.ui.base

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The app's text view; with isFontIcon it shows glyphs of the app's icon font.
 */
open class ZCCustomTextView(context: Context?, attrs: AttributeSet?) : AppCompatTextView(context!!, attrs) {
    var isFontIcon = false
}
