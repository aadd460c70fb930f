/*
 * Groups an application with its optional section list and a UI refresh flag.
 */
package com.zoho.creator.onpremise

import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.model.ZCSection

data class BookingsAppInfo(
    val zcApplication: ZCApplication,
    val zcSections: List<ZCSection>?,
    val refreshUI: Boolean
)
