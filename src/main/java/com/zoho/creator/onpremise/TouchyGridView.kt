package com.zoho.creator.onpremise

import android.content.Context
import android.util.AttributeSet
import org.askerov.dynamicgrid.DynamicGridView

/** The dashboard's grid of applications. */
class TouchyGridView(context: Context, attrs: AttributeSet?) : DynamicGridView(context, attrs)
