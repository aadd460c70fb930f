package com.zoho.creator.onpremise

import android.app.Application
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseDelegate
import com.zoho.creator.ui.base.interfaces.FormModuleUIHelper
import com.zoho.creator.ui.base.interfaces.ReportModuleUIHelper
import com.zoho.creator.ui.form.FormModuleUIHelperImpl
import com.zoho.creator.ui.report.ReportModuleUIHelperImpl

/**
 * Hands the application context to the framework and registers the module helpers before any screen uses them.
 */
class OnPremiseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        ZOHOCreator.init(this)
        ZCBaseDelegate.registerHelper(ReportModuleUIHelper::class.java, ReportModuleUIHelperImpl())
        ZCBaseDelegate.registerHelper(FormModuleUIHelper::class.java, FormModuleUIHelperImpl())
    }
}
