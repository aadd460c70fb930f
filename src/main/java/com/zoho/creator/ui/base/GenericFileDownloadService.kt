/*
 * Each start puts a download id and file name in an ordered map and restarts a main-thread
 * runnable that polls PRDownloader once a second. The runnable drops ended ids, reposts an ongoing
 * notification naming the rest, and, once the map is empty, shows a finished notification and
 * stops the service. onStartCommand and the handler both run on the main thread, so the map is
 * only touched there.
 */
package com.zoho.creator.ui.base

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.downloader.PRDownloader
import com.downloader.Status

/**
 * Shows the downloads that run through PRDownloader (hosts with an untrusted certificate, which the
 * system DownloadManager can't fetch from) as one notification, updated every second until none is left.
 * Each start hands on a download's id and file name.
 */
class GenericFileDownloadService : Service() {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Insertion order lists names in the order the downloads started; a second start with the same
     * id replaces its name.
     */
    private val fileNames = LinkedHashMap<Int, String>()

    private val updateNotification = object : Runnable {
        override fun run() {
            // a download that has ended, done or failed, is UNKNOWN to PRDownloader
            fileNames.keys.retainAll { PRDownloader.getStatus(it) != Status.UNKNOWN }
            val builder = NotificationCompat.Builder(this@GenericFileDownloadService, CHANNEL_ID)
                .setContentTitle(getString(R.string.ui_label_downloads))
            if (fileNames.isEmpty()) {
                builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                    .setContentText(getString(R.string.ui_label_downloadsfinished))
                NotificationManagerCompat.from(this@GenericFileDownloadService).notify(NOTIFICATION_ID, builder.build())
                stopSelf()
                return
            }
            builder.setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentText(getString(R.string.ui_label_downloading, fileNames.values.joinToString(", ")))
                .setProgress(0, 0, true)
                .setOngoing(true)
            NotificationManagerCompat.from(this@GenericFileDownloadService).notify(NOTIFICATION_ID, builder.build())
            handler.postDelayed(this, 1000)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from Android O on; creating one with an existing id makes no second
            // channel, so each start may do it.
            val channel = NotificationChannel(CHANNEL_ID, getString(R.string.ui_label_downloads), NotificationManager.IMPORTANCE_LOW)
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
        // A start without a file name adds nothing but still refreshes the notification; a missing
        // id becomes 0.
        intent?.getStringExtra(FILE_NAME)?.let { fileNames[intent.getIntExtra(DOWNLOAD_ID, 0)] = it }
        // Removing first keeps a single polling chain; without it each start would add another
        // once-a-second loop.
        handler.removeCallbacks(updateNotification)
        handler.post(updateNotification)
        // Not sticky: a service killed by the system is not restarted, and the map is lost.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        handler.removeCallbacks(updateNotification)
        super.onDestroy()
    }

    companion object {
        const val DOWNLOAD_ID = "DOWNLOAD_ID"
        const val FILE_NAME = "FILE_NAME"
        private const val CHANNEL_ID = "file_downloads"
        private const val NOTIFICATION_ID = 3001
    }
}
