// Stand-in for the app's client framework (com.zoho.creator.framework), which no registry serves: a form
// and its fields, plain data.
package com.zoho.creator.framework.model.components.form

import com.zoho.creator.framework.model.components.report.ZCRecord
import com.zoho.creator.framework.model.components.report.ZCRecordValue

class ZCForm(val fields: List<ZCField>, val formLayoutType: Int)

enum class ZCFieldType { NAME, ADDRESS, PHONE_NUMBER }

class ZCField(val fieldName: String, val type: ZCFieldType) {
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
}
