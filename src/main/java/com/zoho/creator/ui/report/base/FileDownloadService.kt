package com.zoho.creator.ui.report.base

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * The service the report module runs while it downloads the files of reports kept offline; the dashboard only
 * checks whether it runs.
 */
class FileDownloadService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
