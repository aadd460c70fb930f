// Stand-in for the app's client framework (com.zoho.creator.framework), which no registry serves. It talks
// to the app server at the on-premise URL that the switcher stores ("Creator_URL" in the "CreatorOnPremise"
// preferences), parses its JSON answers, keeps their cache files and the offline record database. The app
// calls init(context) once, from its Application.
package com.zoho.creator.framework.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.util.Log
import androidx.fragment.app.Fragment
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCGalleryApplication
import com.zoho.creator.framework.model.ZCSection
import com.zoho.creator.framework.model.components.ZCComponent
import com.zoho.creator.framework.model.components.form.ZCFieldType
import com.zoho.creator.framework.model.components.form.ZCForm
import com.zoho.creator.framework.network.CustomSocketFactory
import com.zoho.creator.framework.user.ZOHOUser
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import javax.net.ssl.SSLHandshakeException

object ZOHOCreator {
    /** The action of the app's SSL consent screen, which gets the domain as extra "DOMAIN". */
    const val ACTION_SSL_CONSENT = "com.zoho.creator.framework.SSL_CONSENT"

    private var context: Context? = null
    private var zohoUser: ZOHOUser? = null
    private var sectionList: List<ZCSection>? = null
    private val selectedLanguages = HashMap<String, String>()
    private var recordDBHelper: RecordDBHelper? = null

    var currentApplication: ZCApplication? = null
    var currentComponent: ZCComponent? = null

    // Whether the server is asked for single components' details (V2) rather than whole section lists;
    // the server says so with its application list ("v2API").
    var isV2API = false
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
        // what was read through an earlier context goes with it
        zohoUser = null
        recordDBHelper = null
        CustomSocketFactory.install()
    }

    fun getContext(): Context = context ?: throw IllegalStateException("ZOHOCreator.init was not called")

    /** The scheme put before a server address given without one. */
    fun getPrefix() = "https"

    fun getUserAgentString() = "OnPremise-Android/" + Build.VERSION.RELEASE

    fun getServerURL(): String = getContext().getSharedPreferences("CreatorOnPremise", 0).getString("Creator_URL", null)
        ?: throw ZCException("No server is configured")

    // Analytics is an outside service: its events are only logged.
    fun addJAnalyticsEvent(eventId: Int, properties: HashMap<String, String>) {
        Log.i("JAnalytics", "$eventId $properties")
    }

    fun getRecordDBHelper(): RecordDBHelper? {
        val context = context ?: return null
        return recordDBHelper ?: RecordDBHelper(context).also { recordDBHelper = it }
    }

    fun getZohoUser(forceFetch: Boolean): ZOHOUser? {
        if (forceFetch || zohoUser == null) {
            zohoUser = ZOHOUser.fromJson(request("/api/user").getJSONObject("user"))
        }
        return zohoUser
    }

    val isApplicationListFileExists: Boolean
        get() = ZCFileUtil.getApplicationListFile().exists()

    fun getApplicationList(fromCache: Boolean): List<ZCApplication> =
        fetchOrReadCache("/api/applications", ZCFileUtil.getApplicationListFile(), fromCache)
            .also { isV2API = it.optBoolean("v2API") }.getJSONArray("applications").mapObjects { ZCApplication.fromJson(it) }

    fun getGalleryApplications(): List<ZCGalleryApplication> =
        request("/api/gallery").getJSONArray("applications").mapObjects { ZCGalleryApplication.fromJson(it) }

    /** Installs the gallery app for the user and gives the new application of the list. */
    fun installGalleryApplication(galleryApplication: ZCGalleryApplication): ZCApplication =
        ZCApplication.fromJson(request("/api/gallery/${galleryApplication.appLinkName}/install", "POST").getJSONObject("application"))

    @JvmStatic
    fun getSectionList(application: ZCApplication, fromCache: Boolean): List<ZCSection> {
        val appOwner = application.appOwner!!
        val appLinkName = application.appLinkName!!
        val json = fetchOrReadCache("/api/$appOwner/$appLinkName/sections", ZCFileUtil.getSectionListFile(appOwner, appLinkName),
            fromCache, selectedLanguages["$appOwner/$appLinkName"])
        return json.getJSONArray("sections").mapObjects { section ->
            ZCSection(section.getString("sectionName"), section.getJSONArray("components").mapObjects { ZCComponent.fromJson(appOwner, appLinkName, it) })
        }
    }

    fun getComponentDetails(appOwner: String, appLinkName: String, componentLinkNames: List<String>): List<ZCComponent> =
        request("/api/$appOwner/$appLinkName/components?linkNames=" + URLEncoder.encode(componentLinkNames.joinToString(","), "UTF-8"))
            .getJSONArray("components").mapObjects { ZCComponent.fromJson(appOwner, appLinkName, it) }

    /** The components a page embeds, in the page's order. */
    fun getPageComponents(appOwner: String, appLinkName: String, pageLinkName: String): List<ZCComponent> =
        request("/api/$appOwner/$appLinkName/pages/$pageLinkName").getJSONArray("components").mapObjects { ZCComponent.fromJson(appOwner, appLinkName, it) }

    /** The records of a report, each its values by field name, in the server's order. */
    fun getReportRecords(appOwner: String, appLinkName: String, reportLinkName: String): List<Map<String, String>> =
        request("/api/$appOwner/$appLinkName/reports/$reportLinkName/records").getJSONArray("records")
            .mapObjects { record -> record.keys().asSequence().associateWith { record.getString(it) } }

    @Throws(ZCException::class)
    fun getForm(component: ZCComponent): ZCForm = ZCForm.fromJson(request(formPath(component)).getJSONObject("form"))

    /** Sends the values of the form (a subform's: its entries) as a new record; gives the server's message. */
    @Throws(ZCException::class)
    fun addRecord(component: ZCComponent, form: ZCForm): String {
        val record = JSONObject()
        for (field in form.fields) {
            record.put(field.fieldName, if (field.type == ZCFieldType.SUB_FORM) JSONArray(field.subFormEntries.map { it.toJson() }) else field.recordValue?.toJson())
        }
        return request(formPath(component) + "/records", "POST", record).getString("message")
    }

    /** Uploads the file of a file field; gives the name the server keeps it under, the field's value. */
    @Throws(ZCException::class)
    fun uploadFile(component: ZCComponent, fieldName: String, fileName: String, file: File): String =
        request(formPath(component) + "/files", "POST", JSONObject().put("fieldName", fieldName).put("fileName", fileName)
            .put("content", Base64.encodeToString(file.readBytes(), Base64.NO_WRAP))).getString("filePath")

    private fun formPath(component: ZCComponent) = "/api/${component.appOwner}/${component.appLinkName}/forms/${component.componentLinkName}"

    fun setCurrentSectionList(sections: List<ZCSection>?) {
        sectionList = sections
    }

    fun getCurrentSectionList() = sectionList

    /** The language the app's section list is asked in. */
    fun setSelectedLanguageForApplication(appLinkName: String, appOwner: String, language: String) {
        selectedLanguages["$appOwner/$appLinkName"] = language
    }

    /**
     * Opens the app's SSL consent screen for the domain when its certificate failed the check in this run;
     * the screen's result comes back to the fragment with requestCode.
     */
    fun showConsentForInvalidSSLCertificateForDomain(activity: Activity, fragment: Fragment, domain: String, requestCode: Int): Boolean {
        val host = Uri.parse(domain).host
        if (host == null || host !in CustomSocketFactory.domainsFailedSSLCheck) {
            return false
        }
        fragment.startActivityForResult(Intent(ACTION_SSL_CONSENT).setPackage(activity.packageName).putExtra("DOMAIN", host), requestCode)
        return true
    }

    private fun fetchOrReadCache(path: String, cacheFile: File, fromCache: Boolean, language: String? = null): JSONObject {
        if (fromCache) {
            if (!cacheFile.exists()) {
                throw ZCException("Nothing is stored offline")
            }
            return JSONObject(cacheFile.readText())
        }
        val json = request(path, language = language)
        cacheFile.writeText(json.toString())
        return json
    }

    /** Sends a request to the app server; an error status becomes a ZCException with the server's message. */
    fun request(path: String, method: String = "GET", body: JSONObject? = null, language: String? = null): JSONObject {
        val url = URL(getServerURL() + path)
        try {
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = method
            connection.setRequestProperty("User-Agent", getUserAgentString())
            language?.let { connection.setRequestProperty("Accept-Language", it) }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val status = connection.responseCode
            val text = (if (status < 400) connection.inputStream else connection.errorStream)?.bufferedReader()?.use { it.readText() }
            val json = if (text.isNullOrEmpty()) JSONObject() else JSONObject(text)
            if (status >= 400) {
                throw ZCException(json.optString("message", "The server answered $status"))
            }
            return json
        } catch (e: SSLHandshakeException) {
            CustomSocketFactory.domainsFailedSSLCheck.add(url.host)
            throw ZCException("The server's certificate is not trusted", e)
        } catch (e: IOException) {
            throw ZCException(e.message ?: "Network error", e)
        } catch (e: JSONException) {
            throw ZCException("The server's answer could not be read", e)
        }
    }
}

internal fun <T> JSONArray.mapObjects(transform: (JSONObject) -> T) = (0 until length()).map { transform(getJSONObject(it)) }
