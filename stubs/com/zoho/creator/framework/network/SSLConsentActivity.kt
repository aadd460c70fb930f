// Stand-in for the app's client framework (com.zoho.creator.framework), which no registry serves: its consent
// screen for a server whose SSL certificate is not trusted (ZOHOCreator.showConsentForInvalidSSLCertificateForDomain
// starts it with action ZOHOCreator.ACTION_SSL_CONSENT and the domain as extra "DOMAIN"). Trusting the
// certificate records the domain (CustomSocketFactory) and answers RESULT_OK; cancelling answers RESULT_CANCELED.
package com.zoho.creator.framework.network

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle

class SSLConsentActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val domain = intent.getStringExtra("DOMAIN")!!
        AlertDialog.Builder(this)
            .setTitle("Untrusted certificate")
            .setMessage("The SSL certificate of $domain is not trusted. Connect to it anyway?")
            .setPositiveButton("Trust") { _, _ ->
                CustomSocketFactory.addDomainWithUnTrustedSSLCertificate(domain)
                setResult(RESULT_OK)
                finish()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> finish() }
            .setOnCancelListener { finish() }
            .show()
    }
}
