// Stand-in for the app's client framework (com.zoho.creator.framework), which no registry serves: keeps the
// domains whose untrusted SSL certificate the user has accepted (the SSL consent screen records them) and,
// installed by ZOHOCreator.init as the default of the app's HTTPS connections, lets the connections to those
// domains through: the framework's own requests and the downloads of other libraries alike.
package com.zoho.creator.framework.network

import com.zoho.creator.framework.utils.ZOHOCreator
import java.net.Socket
import java.security.KeyStore
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLEngine
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509ExtendedTrustManager

object CustomSocketFactory {
    private const val KEY = "UNTRUSTED_SSL_DOMAINS"

    // Domains whose certificate failed the check in this run; the SSL consent screen is shown for them.
    internal val domainsFailedSSLCheck = mutableSetOf<String>()

    private val platformTrustManager = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        .apply { init(null as KeyStore?) }.trustManagers.filterIsInstance<X509ExtendedTrustManager>().first()
    private val platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()

    // The platform's checks, except that an accepted domain's certificate is taken as it is.
    private val trustManager = object : X509ExtendedTrustManager() {
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String, socket: Socket) {
            if (!isDomainHaveUnTrustedSSLCertificate((socket as SSLSocket).handshakeSession.peerHost)) {
                platformTrustManager.checkServerTrusted(chain, authType, socket)
            }
        }

        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String, engine: SSLEngine) {
            if (!isDomainHaveUnTrustedSSLCertificate(engine.handshakeSession.peerHost)) {
                platformTrustManager.checkServerTrusted(chain, authType, engine)
            }
        }

        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) = platformTrustManager.checkServerTrusted(chain, authType)
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String, socket: Socket) = platformTrustManager.checkClientTrusted(chain, authType, socket)
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String, engine: SSLEngine) = platformTrustManager.checkClientTrusted(chain, authType, engine)
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) = platformTrustManager.checkClientTrusted(chain, authType)
        override fun getAcceptedIssuers(): Array<X509Certificate> = platformTrustManager.acceptedIssuers
    }

    private fun prefs() = ZOHOCreator.getContext().getSharedPreferences("CustomSocketFactory", 0)

    fun isDomainHaveUnTrustedSSLCertificate(domain: String?) = domain != null && prefs().getStringSet(KEY, emptySet())!!.contains(domain)

    fun addDomainWithUnTrustedSSLCertificate(domain: String) {
        prefs().edit().putStringSet(KEY, prefs().getStringSet(KEY, emptySet())!! + domain).apply()
        domainsFailedSSLCheck.remove(domain)
    }

    internal fun install() {
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }.socketFactory)
        HttpsURLConnection.setDefaultHostnameVerifier { host, session ->
            isDomainHaveUnTrustedSSLCertificate(host) || platformHostnameVerifier.verify(host, session)
        }
    }
}
