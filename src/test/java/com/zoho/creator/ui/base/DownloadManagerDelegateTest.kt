/*
 * Robolectric tests for DownloadManagerDelegate.downloadFile. A host that was never registered as
 * untrusted is handed to the system DownloadManager, and the test checks the queued request. Once
 * "localhost" is registered through CustomSocketFactory, the same call fetches the file over HTTPS
 * itself from a MockWebServer and starts GenericFileDownloadService. The test then drives that
 * service by hand and checks that its notification text changes between the download and the end.
 */
package com.zoho.creator.ui.base

import android.app.DownloadManager
import android.app.NotificationManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.util.Pair
import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.utils.ZOHOCreator
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DownloadManagerDelegateTest {
    private val app = RuntimeEnvironment.getApplication()
    private val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)

    @Test
    fun trustedHostGoesToTheDownloadManager() {
        // downloadFile returns the id of the enqueued request, which is the key the
        // DownloadManager shadow uses to find it again.
        val id = DownloadManagerDelegate(app).downloadFile("https://files.example/report.pdf", "report.pdf", "Bearer abc")
        // The inner shadowOf gives the DownloadManager shadow that holds the enqueued requests,
        // and the outer one exposes the fields of the Request object.
        val request = shadowOf(shadowOf(app.getSystemService(DownloadManager::class.java)).getRequest(id))
        assertEquals("report.pdf", request.title)
        assertEquals("OnPremise", request.description)
        // The request headers are kept as android.util.Pair values, so contains only matches a
        // Pair with equal name and value.
        assertTrue(request.requestHeaders.contains(Pair("Authorization", "Bearer abc")))
        assertEquals(Uri.fromFile(File(downloads, "report.pdf")), request.destination)
    }

    @Test
    fun untrustedHostDownloadsThroughPRDownloaderAndShowsTheService() {
        val server = MockWebServer()
        // HTTPS with a self-signed certificate, accepted as the consent screen records it
        val certificate = HeldCertificate.Builder().addSubjectAlternativeName("localhost").build()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
        // The 500 ms body delay keeps the download running long enough for the "Downloading"
        // notification to be read before the file is complete.
        server.enqueue(MockResponse().setBody("report body").setBodyDelay(500, TimeUnit.MILLISECONDS))
        server.start()
        CustomSocketFactory.addDomainWithUnTrustedSSLCertificate("localhost")

        DownloadManagerDelegate(app).downloadFile("https://localhost:${server.port}/report.pdf", "report.pdf", "Bearer abc")

        // takeRequest gives null after 5 seconds with no request, and the !! turns that into a
        // test failure.
        val sent = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("Bearer abc", sent.getHeader("Authorization"))
        assertEquals(ZOHOCreator.getUserAgentString(), sent.getHeader("User-Agent"))
        val intent = shadowOf(app).nextStartedService
        assertEquals(GenericFileDownloadService::class.java.name, intent.component!!.className)
        val service = Robolectric.buildService(GenericFileDownloadService::class.java, intent).create().startCommand(0, 1).get()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Idling the main looper first lets queued notification updates post, and single() fails
        // unless exactly one notification is showing.
        val notificationText = { shadowOf(Looper.getMainLooper()).idle(); shadowOf(notifications.allNotifications.single()).contentText }
        assertEquals("Downloading report.pdf", notificationText())
        val file = File(downloads, "report.pdf")
        // This polls for up to 50 × 100 ms, which is 5 s, for the file to appear in the public
        // Downloads folder.
        repeat(50) { if (!file.exists()) Thread.sleep(100) }
        assertEquals("report body", file.readText())
        // Advancing the looper clock by one second runs the delayed work that replaces the
        // notification text and stops the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Downloads finished", notificationText())
        assertTrue(shadowOf(service).isStoppedBySelf)
        server.shutdown()
    }
}
