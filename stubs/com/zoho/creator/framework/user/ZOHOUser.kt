// Stand-in for the app's client framework (com.zoho.creator.framework): the signed-in user of the app server.
package com.zoho.creator.framework.user

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

class ZOHOUser(val loginName: String?, val isUserHaveInstallGalleryAppPermission: Boolean) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(loginName)
        dest.writeInt(if (isUserHaveInstallGalleryAppPermission) 1 else 0)
    }

    companion object {
        fun fromJson(json: JSONObject) = ZOHOUser(json.optString("loginName", null), json.optBoolean("installGalleryAppPermission"))

        @JvmField
        val CREATOR = object : Parcelable.Creator<ZOHOUser> {
            override fun createFromParcel(source: Parcel) = ZOHOUser(source.readString(), source.readInt() == 1)
            override fun newArray(size: Int) = arrayOfNulls<ZOHOUser>(size)
        }
    }
}
