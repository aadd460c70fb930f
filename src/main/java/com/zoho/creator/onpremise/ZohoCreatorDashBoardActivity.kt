/*
 * Hosts the dashboard fragment and forwards activity-level events to it. Connectivity broadcasts
 * call onToggleOfflineAndOnlineMode with the inverted network state, and back presses reach the
 * default handling only when the fragment does not consume them. After recreation the fragment is
 * taken back from the fragment manager; otherwise it is created with the launch extras and
 * committed synchronously, so dashboardFragment is set before the receiver that reads it is
 * registered. Messages from notifications are stored by setters and used up by the show methods,
 * which clear them before showing anything.
 */
package com.zoho.creator.onpremise

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zoho.creator.framework.model.ZCApplication
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.onpremise.viewmodel.DashboardViewModel
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil
import com.zoho.creator.ui.base.asyncProperties

/**
 * The dashboard screen: the toolbar, CreatorDashboardFragment (the intent's extras are its arguments) and the
 * bottom bar. Back presses and network changes go to the fragment. A pinned shortcut's application is opened.
 */
class ZohoCreatorDashBoardActivity : ZCBaseActivity() {

    var isFileDownloadDialogShown = false
    private var rateUsMessage: String? = null
    private var customMessage: String? = null
    private lateinit var dashboardFragment: CreatorDashboardFragment

    /**
     * The receiver reads dashboardFragment, so it may only be registered after that field is
     * assigned, which is the order onCreate follows.
     */
    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            dashboardFragment.onToggleOfflineAndOnlineMode(!ZCBaseUtil.isNetworkAvailable(context), false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zoho_creator_dashboard)
        setSupportActionBar(findViewById<CustomSupportToolbar>(R.id.activityToolBar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // A fragment the system restored into the container is reused, so recreation does not add
        // a second dashboard fragment.
        dashboardFragment = supportFragmentManager.findFragmentById(R.id.dashboardFragmentContainer) as CreatorDashboardFragment?
            ?: CreatorDashboardFragment().also {
                it.arguments = intent.extras
                // commitNow adds the fragment before onCreate goes on, so the fragment exists when
                // later calls reach it.
                supportFragmentManager.beginTransaction().add(R.id.dashboardFragmentContainer, it).commitNow()
            }
        registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // Runs only on first creation, so a recreated activity, after a rotation for example, does
        // not open the shortcut's application again.
        if (savedInstanceState == null) {
            openApplicationOfShortcut()
        }
    }

    // The application of a pinned shortcut opens as a tap on its tile opens it, once the list holds it.
    private fun openApplicationOfShortcut() {
        // Both extras are required, and a missing owner or link name ends the method without
        // observing.
        val appOwner = intent.getStringExtra(AppShortcutsUtil.APP_OWNER) ?: return
        val appLinkName = intent.getStringExtra(AppShortcutsUtil.APP_LINK_NAME) ?: return
        val viewModel = ViewModelProviders.of(this).get(DashboardViewModel::class.java)
        // The observer stays registered through every list change until an application matches.
        // The match is searched in allApplicationList rather than in the shown list, so an active
        // filter or search cannot hide it.
        viewModel.dashboardAppList.observe(this, object : Observer<List<ZCApplication>> {
            override fun onChanged(value: List<ZCApplication>) {
                val application = viewModel.allApplicationList.firstOrNull { it.appOwner == appOwner && it.appLinkName == appLinkName } ?: return
                // The observer is removed before anything opens, so later list updates from
                // filters or searches do not open the application again.
                viewModel.dashboardAppList.removeObserver(this)
                ZOHOCreator.currentApplication = application
                MobileUtil.getUserSelectedLanguageFromSharedPreferences(this@ZohoCreatorDashBoardActivity, application)?.let {
                    ZOHOCreator.setSelectedLanguageForApplication(appLinkName, appOwner, it)
                }
                // Section list is fetched from the network (fromCache false); its result arrives
                // through sectionListLoaded.
                viewModel.fetchSectionList(application, false, asyncProperties(viewModel) { })
            }
        })
    }

    /**
     * Pairs with the registerReceiver in onCreate and runs before super.
     */
    override fun onDestroy() {
        unregisterReceiver(connectivityReceiver)
        super.onDestroy()
    }

    override fun onBackPressed() {
        if (!dashboardFragment.interceptBackPressed()) {
            super.onBackPressed()
        }
    }

    fun toggleBottomBarVisibility(isVisible: Boolean) {
        findViewById<View>(R.id.activity_Dashboard_Bottom_Bar_Layout).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setRateUsMessage(message: String) {
        rateUsMessage = message
    }

    fun setCustomMessageToShownToUserFromNotification(message: String?) {
        customMessage = message
    }

    /** Shows the rate-us message (its button opens the app's store page) or else the message given; false when there is none. */
    fun showAlertDialogForMessageFromNotification(): Boolean {
        // Both messages are copied and cleared first, so each one is shown at most once; a rate-us
        // message also discards any custom message set with it.
        val rateUs = rateUsMessage
        val message = customMessage
        rateUsMessage = null
        customMessage = null
        if (rateUs != null) {
            // An empty rate-us message falls back to the default rateus_message text.
            val dialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(this, getString(R.string.ui_label_rateus),
                rateUs.ifEmpty { getString(R.string.rateus_message) }, getString(R.string.ui_label_rateus))
            // The positive button's click listener is replaced, so a tap opens the store page and
            // then dismisses the dialog itself.
            ZCBaseUtil.getAlertDialogButton(dialog, DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                // The market scheme asks a store app to open this package's details page.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                dialog.dismiss()
            }
        } else if (message != null) {
            ZCBaseUtil.showAlertDialog(this, message, "")
        } else {
            return false
        }
        return true
    }

    /** An update message left in the "AppUpdate" preferences (PENDING_UPDATE_MESSAGE) is shown once. */
    fun showPendingAppUpdateAlertIfAny() {
        val preferences = getSharedPreferences("AppUpdate", 0)
        val message = preferences.getString("PENDING_UPDATE_MESSAGE", null) ?: return
        // Removed before showing, so the update message appears only once even if the dialog is
        // never acknowledged.
        preferences.edit().remove("PENDING_UPDATE_MESSAGE").apply()
        ZCBaseUtil.showAlertDialog(this, message, getString(R.string.ui_label_appupdate))
    }

    /**
     * Being in the companion, the flag lives as long as the process, across recreations of this
     * activity.
     */
    companion object {
        // A notification message is shown once per run of the app.
        var isCustomMessageShownToUser = false
    }
}
