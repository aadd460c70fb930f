package com.zoho.creator.ui.base

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of the app's screens.
 */
open class ZCBaseActivity : AppCompatActivity()
