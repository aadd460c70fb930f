package com.zoho.creator.ui.base

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/**
 * An auto-complete text view (searchable form fields) that filters once typing pauses, so its adapter
 * searches once per pause rather than once per key.
 */
class DelayAutoCompleteTextView(context: Context?, attrs: AttributeSet?) : AppCompatAutoCompleteTextView(context!!, attrs) {
    private val filterHandler = Handler(Looper.getMainLooper())

    override fun performFiltering(text: CharSequence?, keyCode: Int) {
        filterHandler.removeCallbacksAndMessages(null)
        filterHandler.postDelayed({ super.performFiltering(text, keyCode) }, FILTER_DELAY)
    }

    companion object {
        private const val FILTER_DELAY = 500L
    }
}
