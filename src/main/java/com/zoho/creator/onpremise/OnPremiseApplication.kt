package com.zoho.creator.onpremise

import android.app.Application
import com.zoho.creator.framework.utils.ZOHOCreator

/**
 * Hands the application context to the framework before any screen uses it.
 */
class OnPremiseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ZOHOCreator.init(this)
    }
}
