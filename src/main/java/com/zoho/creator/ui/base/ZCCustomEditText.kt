package com.zoho.creator.ui.base

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The app's edit text (form field values).
 */
open class ZCCustomEditText(context: Context?, attrs: AttributeSet?) : AppCompatEditText(context!!, attrs)
