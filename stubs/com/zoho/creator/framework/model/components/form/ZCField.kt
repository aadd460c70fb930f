// Stand-in for the app's client framework (com.zoho.creator.framework), which no registry serves: a form
// and its fields, plain data, read from the app server's form definition.
package com.zoho.creator.framework.model.components.form

import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue
import com.zoho.creator.framework.utils.mapObjects
import org.json.JSONObject

class ZCForm(val fields: List<ZCField>, val formLayoutType: Int) {

    companion object {
        /** A form definition; the fields of a subform (a SUB_FORM field's "fields") are subform fields. */
        fun fromJson(json: JSONObject, isSubform: Boolean = false): ZCForm =
            ZCForm(json.getJSONArray("fields").mapObjects { ZCField.fromJson(it, isSubform) }, json.optInt("layoutType", 1))
    }
}

enum class ZCFieldType { NAME, ADDRESS, PHONE_NUMBER, SINGLE_LINE, VIDEO, SUB_FORM }

class ZCField(val fieldName: String, val type: ZCFieldType) {
    var displayName = fieldName
    var isMandatory = false
    var recordValue: ZCRecordValue? = null
    // Set on the fields of a subform; a subform field itself holds subForm and its entries.
    var isSubformField = false
    var isAutoSaveEnabled = false
    var isSearchEnabled = false
    var subForm: ZCForm? = null
    val subFormEntries = mutableListOf<ZCRecord>()

    // Display names of the parts of a name or address field; an error message names the part it is about.
    var prefixDisplayName = "Prefix"
    var firstNameDisplayName = "First Name"
    var lastNameDisplayName = "Last Name"
    var suffixDisplayName = "Suffix"
    var addressLine1DisplayName = "Address Line 1"
    var addressLine2DisplayName = "Address Line 2"
    var districtCityDisplayName = "City / District"
    var stateProvinceDisplayName = "State / Province"
    var postalCodeDisplayName = "Postal Code"
    var countryDisplayName = "Country"

    fun getSubFormEntry(index: Int) = subFormEntries[index]

    /** The subform with the values of the given entry in its fields. */
    fun getSubFormNewFlow(entry: ZCRecord): ZCForm? {
        val form = subForm ?: return null
        for (field in form.fields) {
            field.recordValue = entry.values.firstOrNull { it.field.fieldName == field.fieldName }
        }
        return form
    }

    companion object {
        fun fromJson(json: JSONObject, isSubformField: Boolean): ZCField = ZCField(json.getString("fieldName"), ZCFieldType.valueOf(json.getString("type"))).apply {
            displayName = json.optString("displayName", fieldName)
            isMandatory = json.optBoolean("mandatory")
            this.isSubformField = isSubformField
            isAutoSaveEnabled = json.optBoolean("autoSave")
            isSearchEnabled = json.optBoolean("searchEnabled")
            json.optJSONObject("partDisplayNames")?.let {
                prefixDisplayName = it.optString("prefix", prefixDisplayName)
                firstNameDisplayName = it.optString("first_name", firstNameDisplayName)
                lastNameDisplayName = it.optString("last_name", lastNameDisplayName)
                suffixDisplayName = it.optString("suffix", suffixDisplayName)
                addressLine1DisplayName = it.optString("address_line_1", addressLine1DisplayName)
                addressLine2DisplayName = it.optString("address_line_2", addressLine2DisplayName)
                districtCityDisplayName = it.optString("district_city", districtCityDisplayName)
                stateProvinceDisplayName = it.optString("state_province", stateProvinceDisplayName)
                postalCodeDisplayName = it.optString("postal_code", postalCodeDisplayName)
                countryDisplayName = it.optString("country", countryDisplayName)
            }
            if (type == ZCFieldType.SUB_FORM) {
                val form = ZCForm.fromJson(json, true)
                subForm = form
                json.optJSONArray("entries")?.mapObjects { entry -> ZCRecord(form.fields.map { ZCRecordValue.fromJson(it, entry.opt(it.fieldName)) }) }
                    ?.let { subFormEntries.addAll(it) }
            } else {
                recordValue = ZCRecordValue.fromJson(this, json.opt("value"))
            }
        }
    }
}
