// Stand-in for the app's client framework (com.zoho.creator.framework), which no registry serves: a record
// (a form's entry or a report's row) and its values, plain data.
package com.zoho.creator.framework.model.components.report

import com.zoho.creator.framework.model.components.form.ZCField
import com.zoho.creator.framework.model.components.form.ZCFieldType
import org.json.JSONObject

class ZCRecord(val values: List<ZCRecordValue>) {
    // Set when the form's submit found an error in one of the values.
    var isRecordError = false

    fun toJson() = JSONObject().apply { values.forEach { put(it.field.fieldName, it.toJson()) } }
}

class ZCRecordValue(val field: ZCField, var value: String?) {
    var isErrorOccured = false
    var errorMessage: String? = null
    // File fields: the picked file.
    var isFileSelected = false
    var fileName: String? = null
    var filePath: String? = null
    // Name, address and phone number fields: the value of each part by its key (first_name, number, ...).
    val partValues = HashMap<String, String>()

    fun toJson(): Any = if (field.type in PARTED_TYPES) JSONObject(partValues as Map<*, *>) else value ?: ""

    companion object {
        private val PARTED_TYPES = listOf(ZCFieldType.NAME, ZCFieldType.ADDRESS, ZCFieldType.PHONE_NUMBER)

        /** A value as the server sends it: text, or an object of the parts. */
        fun fromJson(field: ZCField, json: Any?) = ZCRecordValue(field, json as? String).apply {
            (json as? JSONObject)?.let { parts -> parts.keys().forEach { partValues[it] = parts.getString(it) } }
        }
    }
}

/** A report; the app names it only as a type, in ZCViewInterface. */
class ZCReport

/** An action of a report; the app names it only as a type, in ZCViewInterface. */
class ZCAction
