// Stand-in for DynamicGridView (org.askerov.dynamicgrid), a drag-and-drop grid library that no registry
// serves: a GridView that holds the listener its callers set for drags of its items.
package org.askerov.dynamicgrid

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

open class DynamicGridView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GridView(context, attrs) {

    interface OnDragListener {
        fun onDragStarted(position: Int)
        fun onDragPositionsChanged(oldPosition: Int, newPosition: Int)
    }

    private var dragListener: OnDragListener? = null

    fun setOnDragListener(listener: OnDragListener?) {
        dragListener = listener
    }
}
