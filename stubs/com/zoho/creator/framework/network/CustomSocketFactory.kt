// Stand-in for the app's client framework (com.zoho.creator.framework), which no registry serves: keeps the
// domains whose untrusted SSL certificate the user has accepted (the SSL consent screen records them) and
// lets the framework's connections to those domains through.
package com.zoho.creator.framework.network

import com.zoho.creator.framework.utils.ZOHOCreator
import java.net.HttpURLConnection
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

object CustomSocketFactory {
    private const val KEY = "UNTRUSTED_SSL_DOMAINS"

    // Domains whose certificate failed the check in this run; the SSL consent screen is shown for them.
    internal val domainsFailedSSLCheck = mutableSetOf<String>()

    private fun prefs() = ZOHOCreator.getContext().getSharedPreferences("CustomSocketFactory", 0)

    fun isDomainHaveUnTrustedSSLCertificate(domain: String) = prefs().getStringSet(KEY, emptySet())!!.contains(domain)

    fun addDomainWithUnTrustedSSLCertificate(domain: String) {
        prefs().edit().putStringSet(KEY, prefs().getStringSet(KEY, emptySet())!! + domain).apply()
        domainsFailedSSLCheck.remove(domain)
    }

    internal fun applyTo(connection: HttpURLConnection) {
        if (connection is HttpsURLConnection && isDomainHaveUnTrustedSSLCertificate(connection.url.host)) {
            val acceptAll = object : X509TrustManager {
                override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
                override fun getAcceptedIssuers() = arrayOf<X509Certificate>()
            }
            connection.sslSocketFactory = SSLContext.getInstance("TLS").apply { init(null, arrayOf(acceptAll), null) }.socketFactory
            connection.hostnameVerifier = javax.net.ssl.HostnameVerifier { host, _ -> host == connection.url.host }
        }
    }
}
