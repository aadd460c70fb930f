// Stand-in for the app's client framework (com.zoho.creator.framework), which no registry serves: the
// models of the application list, the gallery and an application's sections, read from the app server's JSON.
package com.zoho.creator.framework.model

import android.os.Parcel
import android.os.Parcelable
import com.zoho.creator.framework.model.components.ZCComponent
import org.json.JSONObject

/**
 * An application of the user's list. An app that is not the user's own is shared with the user, directly
 * (sharedGroupName null) or through a group.
 */
class ZCApplication(val appOwner: String?, val appName: String?, val appLinkName: String?, val isOwnedByMe: Boolean, val sharedGroupName: String?) : Parcelable {
    // Set while the server still installs the app; such an app can't be opened yet.
    var installationTaskId: String? = null
    var isOfflineSupported = false
    var appIconText: String? = null
    // 1: appIconText names a text icon (a string resource); otherwise it is a glyph of the icon font.
    var appIconType = 0
    var themeColorFromResponse = 1
    var appCategory = 0

    fun toJson(): JSONObject = JSONObject().put("appOwner", appOwner).put("appName", appName).put("appLinkName", appLinkName)
        .put("isOwnedByMe", isOwnedByMe).put("sharedGroupName", sharedGroupName).put("installationTaskId", installationTaskId)
        .put("isOfflineSupported", isOfflineSupported).put("appIconText", appIconText).put("appIconType", appIconType)
        .put("themeColor", themeColorFromResponse).put("appCategory", appCategory)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(toJson().toString())

    companion object {
        fun fromJson(json: JSONObject) = ZCApplication(json.optString("appOwner", null), json.optString("appName", null),
            json.optString("appLinkName", null), json.optBoolean("isOwnedByMe"), json.optString("sharedGroupName", null)).apply {
            installationTaskId = json.optString("installationTaskId", null)
            isOfflineSupported = json.optBoolean("isOfflineSupported")
            appIconText = json.optString("appIconText", null)
            appIconType = json.optInt("appIconType")
            themeColorFromResponse = json.optInt("themeColor", 1)
            appCategory = json.optInt("appCategory")
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<ZCApplication> {
            override fun createFromParcel(source: Parcel) = fromJson(JSONObject(source.readString()!!))
            override fun newArray(size: Int) = arrayOfNulls<ZCApplication>(size)
        }
    }
}

/** An application of the gallery, which the user can install into the own list. */
class ZCGalleryApplication(val appName: String?, val appLinkName: String?) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(appName)
        dest.writeString(appLinkName)
    }

    companion object {
        fun fromJson(json: JSONObject) = ZCGalleryApplication(json.optString("appName", null), json.optString("appLinkName", null))

        @JvmField
        val CREATOR = object : Parcelable.Creator<ZCGalleryApplication> {
            override fun createFromParcel(source: Parcel) = ZCGalleryApplication(source.readString(), source.readString())
            override fun newArray(size: Int) = arrayOfNulls<ZCGalleryApplication>(size)
        }
    }
}

/** A section of an application: a named group of its components. */
class ZCSection(val sectionName: String, val components: List<ZCComponent>)
