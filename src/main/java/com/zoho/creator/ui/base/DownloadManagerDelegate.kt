/*
 * Starts file downloads into the public Downloads directory, using either the Android system
 * DownloadManager or PRDownloader depending on the host. Callers get one shared instance from
 * getInstance, then call downloadFile with a URL and either a Request or a file name plus optional
 * authorization. The host is checked with CustomSocketFactory to pick the path. The system path
 * enqueues a DownloadManager request and returns its id. The PRDownloader path starts the
 * transfer, launches GenericFileDownloadService with the download id and file name, and returns
 * that id as a Long.
 */
package com.zoho.creator.ui.base

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import com.downloader.PRDownloader
import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.utils.ZOHOCreator
import java.util.HashMap

class DownloadManagerDelegate(private val context: Context) {

    private val downloadManager: DownloadManager

    init {
        downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    }

    /**
     * Holds the settings that are copied into whichever downloader is chosen; every header entry
     * is applied on both paths.
     */
    class Request(val title: String, val fileName: String) {
        var description: String? = null

        val headers = HashMap<String, String>()
    }

    /**
     * Uses fileName as both title and saved file name and the app name as description, and adds
     * the Authorization header only when a value is given.
     */
    fun downloadFile(urlString: String, fileName: String, authorization: String?): Long {
        val request = Request(fileName, fileName)
        request.description = context.resources.getString(R.string.ui_label_appname)
        if (authorization != null) {
            request.headers["Authorization"] = authorization
        }
        return downloadFile(urlString, request)
    }

    // Hosts with an untrusted SSL certificate are downloaded through PRDownloader instead of the system DownloadManager.
    fun downloadFile(urlString: String, request: Request): Long {
        val uri = Uri.parse(urlString)
        // A URL without a host, such as a relative path, throws NullPointerException here before
        // any download starts.
        val host: String = uri.host!!
        if (CustomSocketFactory.isDomainHaveUnTrustedSSLCertificate(host)) {
            return downloadUsingCustomDownloader(urlString, request)
        }
        return downloadUsingDefaultDownloadManager(uri, request)
    }

    private fun downloadUsingDefaultDownloadManager(uri: Uri, request: Request) : Long {
        val androidDownloadRequest = DownloadManager.Request(uri)
        for ((key, value) in request.headers) {
            androidDownloadRequest.addRequestHeader(key, value)
        }
        androidDownloadRequest.setTitle(request.title)
        androidDownloadRequest.setDescription(request.description)
        androidDownloadRequest.allowScanningByMediaScanner()
        androidDownloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        androidDownloadRequest.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            request.fileName
        )
        // This id comes from the system DownloadManager, while the other path returns a
        // PRDownloader id, so callers get ids from two different sources.
        return downloadManager.enqueue(androidDownloadRequest)
    }

    private fun downloadUsingCustomDownloader(urlString: String, request: Request) : Long {
        val downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val requestBuilder = PRDownloader.download(urlString, downloadPath.absolutePath, request.fileName)
        requestBuilder.setUserAgent(ZOHOCreator.getUserAgentString())
        for((key, value) in request.headers) {
            requestBuilder.setHeader(key, value)
        }
        // No listener is passed to start; the returned id is handed to GenericFileDownloadService
        // below.
        val requestId = requestBuilder.build().start(null)
        startDownloadNotificationService(requestId, request.fileName)
        return requestId.toLong()
    }

    private fun startDownloadNotificationService(downloadId: Int, fileName: String) {
        val intent = Intent(context, GenericFileDownloadService::class.java)
        intent.putExtra(GenericFileDownloadService.DOWNLOAD_ID, downloadId).putExtra(GenericFileDownloadService.FILE_NAME, fileName)
        context.startService(intent)
    }
    companion object {
        private var singleton: DownloadManagerDelegate?=null
        fun getInstance(context: Context):DownloadManagerDelegate {
            // Locking on the companion stops two threads from each creating an instance on first
            // use.
            synchronized(this) {
                if (singleton == null) {
                    // The application context is stored, so the long-lived singleton keeps no
                    // Activity; after the first call, later context arguments are ignored.
                    singleton = DownloadManagerDelegate(context.getApplicationContext())
                }
                return singleton!!
            }
        }
    }
}
