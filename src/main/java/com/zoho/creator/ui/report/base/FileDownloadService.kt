package com.zoho.creator.ui.report.base

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * The service the report module runs while it downloads the files of reports kept offline; the dashboard starts
 * it when the user resumes paused downloads and checks whether it runs. The downloading is not built here.
 */
class FileDownloadService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
