package com.zoho.creator.ui.base

import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.util.Pair
import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.utils.ZOHOCreator
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloadManagerDelegateTest {
    private val app = RuntimeEnvironment.getApplication()
    private val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    @Test
    fun trustedHostGoesToTheDownloadManager() {
        val id = DownloadManagerDelegate(app).downloadFile("https://files.example/report.pdf", "report.pdf", "Bearer abc")
        val request = shadowOf(shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(id))
        assertEquals("report.pdf", request.title)
        assertEquals("OnPremise", request.description)
        assertTrue(request.requestHeaders.contains(Pair("Authorization", "Bearer abc")))
        assertEquals(Uri.fromFile(File(downloads, "report.pdf")), request.destination)
    }

    @Test
    fun untrustedHostDownloadsThroughPRDownloaderAndShowsTheService() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("report body"))
        server.start()
        CustomSocketFactory.addDomainWithUnTrustedSSLCertificate(server.hostName)

        DownloadManagerDelegate(app).downloadFile(server.url("/report.pdf").toString(), "report.pdf", "Bearer abc")

        val sent = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("Bearer abc", sent.getHeader("Authorization"))
        assertEquals(ZOHOCreator.getUserAgentString(), sent.getHeader("User-Agent"))
        val file = File(downloads, "report.pdf")
        repeat(50) { if (!file.exists()) Thread.sleep(100) }
        assertEquals("report body", file.readText())
        assertEquals(GenericFileDownloadService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        server.shutdown()
    }
}
