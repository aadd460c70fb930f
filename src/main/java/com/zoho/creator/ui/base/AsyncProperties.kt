package com.zoho.creator.ui.base

import androidx.lifecycle.ViewModel
import com.zoho.creator.framework.exception.ZCException

/**
 * How a view model's background work is shown while it runs: actionID tells the screen which work it is,
 * progressbarId and networkErrorId are views of the screen shown while it loads and when it fails, loaderType
 * 999 shows a loader dialog with loaderText instead. showCrouton shows a failure as a short message; with
 * showAlertDialogForErrorOccurredCase the work shows its failure in an alert of its own.
 */
class AsyncProperties {
    var actionID = 0
    var progressbarId = R.id.relativelayout_progressbar
    var networkErrorId = R.id.networkerrorlayout
    var loaderType = 0
    var loaderText: String? = null
    var showCrouton = false
    var showAlertDialogForErrorOccurredCase = false
}

/** The properties of work that the view model starts. */
@Suppress("UNUSED_PARAMETER")
fun asyncProperties(viewModel: ViewModel, init: AsyncProperties.() -> Unit) = AsyncProperties().apply(init)

/** What a screen does when the work it started loads, succeeds or fails. */
interface ZCCommonCoroutineCallbackHandling {
    fun onError(asyncProperties: AsyncProperties, exception: ZCException)
    fun onLoading(asyncProperties: AsyncProperties)
    fun onSuccess(asyncProperties: AsyncProperties)
}
