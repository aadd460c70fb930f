// Stand-in for PRDownloader (com.downloader), a download library that no registry serves: downloads a URL
// over HTTP(S) on a background thread into the given folder under the given file name, sending the headers.
package com.downloader

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

object PRDownloader {
    private val nextId = AtomicInteger()
    private val running = ConcurrentHashMap.newKeySet<Int>()

    fun download(url: String, dirPath: String, fileName: String) = DownloadRequestBuilder(url, dirPath, fileName)

    /** RUNNING while the download of the id runs; UNKNOWN once it has ended, as for an id never given. */
    fun getStatus(downloadId: Int) = if (downloadId in running) Status.RUNNING else Status.UNKNOWN

    internal fun start(request: DownloadRequest, listener: OnDownloadListener?): Int {
        val id = nextId.incrementAndGet()
        running.add(id)
        thread {
            try {
                request.download()
                listener?.onDownloadComplete()
            } catch (e: IOException) {
                listener?.onError(e)
            } finally {
                running.remove(id)
            }
        }
        return id
    }
}

class DownloadRequestBuilder(private val url: String, private val dirPath: String, private val fileName: String) {
    private val headers = LinkedHashMap<String, String>()

    fun setUserAgent(userAgent: String) = setHeader("User-Agent", userAgent)

    fun setHeader(name: String, value: String) = apply { headers[name] = value }

    fun build() = DownloadRequest(url, dirPath, fileName, headers)
}

class DownloadRequest(private val url: String, private val dirPath: String, private val fileName: String, private val headers: Map<String, String>) {

    /** Starts the download and gives its id; the listener, if any, hears how it ends. */
    fun start(listener: OnDownloadListener?) = PRDownloader.start(this, listener)

    // Written to a ".part" file first, so the file appears under its name only once complete.
    internal fun download() {
        val connection = URL(url).openConnection() as HttpURLConnection
        headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
        if (connection.responseCode >= 400) {
            throw IOException("Download of $url failed: ${connection.responseCode}")
        }
        val part = File(dirPath, "$fileName.part").apply { parentFile?.mkdirs() }
        connection.inputStream.use { input -> part.outputStream().use { input.copyTo(it) } }
        if (!part.renameTo(File(dirPath, fileName))) {
            throw IOException("Could not write $fileName")
        }
    }
}

enum class Status { RUNNING, UNKNOWN }

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Exception)
}
