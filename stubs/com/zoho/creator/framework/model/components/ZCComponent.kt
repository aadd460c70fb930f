// Stand-in for the app's client framework (com.zoho.creator.framework), which no registry serves: a
// component of an application (form, report or page) as the app server's section list describes it.
package com.zoho.creator.framework.model.components

import org.json.JSONObject

class ZCComponent(var appOwner: String, var appLinkName: String, var type: ZCComponentType, var componentName: String?, var componentLinkName: String) {

    companion object {
        fun isPageComponent(component: ZCComponent?) = component?.type == ZCComponentType.PAGE

        fun fromJson(appOwner: String, appLinkName: String, json: JSONObject) = ZCComponent(appOwner, appLinkName,
            ZCComponentType.values().firstOrNull { it.name == json.getString("type") } ?: ZCComponentType.UNKNOWN, json.optString("componentName", null), json.getString("componentLinkName"))
    }
}

// UNKNOWN: a kind of component the app has no module for.
enum class ZCComponentType { FORM, REPORT, PAGE, UNKNOWN }

/** A URL that a script opens; the app names it only as a type, in ZCViewInterface. */
class ZCOpenUrl
