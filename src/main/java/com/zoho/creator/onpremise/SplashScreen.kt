package com.zoho.creator.onpremise

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import com.zoho.creator.framework.exception.ZCException
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.onpremise.viewmodel.DashboardViewModel
import com.zoho.creator.ui.base.AsyncProperties
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.ZCCommonCoroutineCallbackHandling
import com.zoho.creator.ui.base.asyncProperties
import com.zoho.creator.ui.base.common.ResourceStatus
import com.zoho.creator.ui.base.common.observerEvent
import javax.net.ssl.SSLHandshakeException

/**
 * The app's start: loads the user of the stored server, then opens the dashboard. Ten taps on the screen open
 * the on-premise switcher, which opens by itself when no server is stored yet.
 */
class SplashScreen : ZCBaseActivity() {

    private lateinit var viewModel: DashboardViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_splash, null)
        setContentView(view)
        ZCBaseUtil.setAppStarted(true)
        viewModel = ViewModelProviders.of(this).get(DashboardViewModel::class.java)
        // Changed or not, the start goes on with the server stored then.
        val switcherCallback = object : AutomationUtil.Callback {
            override fun onConfiguredSuccessfully(settingsMap: HashMap<String, String>) = loadUser()

            override fun onCancel() = loadUser()
        }
        view.setOnClickListener(AutomationUtil.getDomainSwitchViewClickListener(this, switcherCallback))
        initViewModel(this, viewModel, view, object : ZCCommonCoroutineCallbackHandling {
            override fun onLoading(asyncProperties: AsyncProperties) {}

            override fun onSuccess(asyncProperties: AsyncProperties) = openDashboard()

            // The dashboard asks whether to trust a server whose certificate is not trusted.
            override fun onError(asyncProperties: AsyncProperties, exception: ZCException) {
                if (exception.cause is SSLHandshakeException) {
                    openDashboard()
                }
            }
        })
        if (ZCBaseUtil.getCreatorServerDomainWithPrefix().isNotEmpty()) {
            loadUser()
        } else {
            AutomationUtil.showSwitcherDialogForOnPremise(this, switcherCallback)
        }
    }

    private fun loadUser() = viewModel.fetchZohoUser(asyncProperties(viewModel) { })

    private fun openDashboard() {
        MobileUtil.setIsFromSplash(true)
        val intent = Intent(this, ZohoCreatorDashBoardActivity::class.java)
        // Without a user (an untrusted server) the dashboard asks for it itself.
        viewModel.zohoUser.value?.let { intent.putExtra("ZOHOUSER", it) }
        intent.putExtra("LOAD_APPS_FROM_CACHE", ZOHOCreator.isApplicationListFileExists)
        // The application of a pinned shortcut, which the dashboard then opens
        intent.putExtra(AppShortcutsUtil.APP_OWNER, getIntent().getStringExtra(AppShortcutsUtil.APP_OWNER))
        intent.putExtra(AppShortcutsUtil.APP_LINK_NAME, getIntent().getStringExtra(AppShortcutsUtil.APP_LINK_NAME))
        startActivity(intent)
        finish()
    }

    companion object {
        /**
         * Shows the view model's work in the view: its progress bar (or the loader dialog, loader type 999) while
         * it loads; on failure its network-error layout with the message, a short message with showCrouton, or
         * nothing when the work alerts by itself (showAlertDialogForErrorOccurredCase). The callback then gets
         * the work's AsyncProperties.
         */
        fun initViewModel(activity: ZCBaseActivity, viewModel: DashboardViewModel, view: View, callback: ZCCommonCoroutineCallbackHandling) {
            viewModel.asyncState.observerEvent(activity) { state ->
                val properties = state.data!!
                val progressBar = view.findViewById<View>(properties.progressbarId)
                val networkErrorView = view.findViewById<View>(properties.networkErrorId)
                if (state.status == ResourceStatus.LOADING) {
                    networkErrorView?.visibility = View.GONE
                    if (properties.loaderType == 999) {
                        ZCBaseUtil.showAsyncTaskProgressBar(activity, properties.loaderText)
                    } else {
                        progressBar?.visibility = View.VISIBLE
                    }
                    callback.onLoading(properties)
                    return@observerEvent
                }
                ZCBaseUtil.dismissAsyncTaskProgressBar()
                progressBar?.visibility = View.GONE
                val exception = state.zcException
                if (exception == null) {
                    callback.onSuccess(properties)
                    return@observerEvent
                }
                if (properties.showCrouton && !properties.showAlertDialogForErrorOccurredCase) {
                    Toast.makeText(activity, exception.message, Toast.LENGTH_SHORT).show()
                } else if (!properties.showAlertDialogForErrorOccurredCase && networkErrorView is TextView) {
                    networkErrorView.text = exception.message
                    networkErrorView.visibility = View.VISIBLE
                }
                callback.onError(properties, exception)
            }
        }
    }
}
