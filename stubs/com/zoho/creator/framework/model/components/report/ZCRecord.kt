// Stand-in for the app's client framework (com.zoho.creator.framework), which no registry serves: a record
// (a form's entry or a report's row) and its values, plain data.
package com.zoho.creator.framework.model.components.report

import com.zoho.creator.framework.model.components.form.ZCField

class ZCRecord(val values: List<ZCRecordValue>) {
    // Set when the form's submit found an error in one of the values.
    var isRecordError = false
}

class ZCRecordValue(val field: ZCField, var value: String?) {
    var isErrorOccured = false
    var errorMessage: String? = null
    // File fields: the picked file.
    var isFileSelected = false
    var fileName: String? = null
    var filePath: String? = null
}

/** A report (type only so far). */
class ZCReport

/** An action of a report (type only so far). */
class ZCAction
