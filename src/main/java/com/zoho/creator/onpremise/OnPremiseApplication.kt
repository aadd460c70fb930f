package com.zoho.creator.onpremise

import android.app.Application
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper
import com.zoho.creator.ui.report.ReportModuleUIHelperImpl

/**
 * Hands the application context to the framework before any screen uses it.
 */
class OnPremiseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ZOHOCreator.init(this)
        ZCBaseDelegate.registerHelper(ReportModuleUIHelper::class.java, ReportModuleUIHelperImpl())
    }
}
