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
import com.zoho.creator.ui.base.CustomSupportToolbar
import com.zoho.creator.ui.base.ZCBaseActivity
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * The dashboard screen: the toolbar, CreatorDashboardFragment (the intent's extras are its arguments) and the
 * bottom bar. Back presses and network changes go to the fragment.
 */
class ZohoCreatorDashBoardActivity : ZCBaseActivity() {

    var isFileDownloadDialogShown = false
    private var rateUsMessage: String? = null
    private var customMessage: String? = null
    private lateinit var dashboardFragment: CreatorDashboardFragment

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
        dashboardFragment = supportFragmentManager.findFragmentById(R.id.dashboardFragmentContainer) as CreatorDashboardFragment?
            ?: CreatorDashboardFragment().also {
                it.arguments = intent.extras
                supportFragmentManager.beginTransaction().add(R.id.dashboardFragmentContainer, it).commitNow()
            }
        registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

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
        val rateUs = rateUsMessage
        val message = customMessage
        rateUsMessage = null
        customMessage = null
        if (rateUs != null) {
            val dialog = ZCBaseUtil.showAlertDialogWithPositiveAndNegativeButtons(this, getString(R.string.ui_label_rateus),
                rateUs.ifEmpty { getString(R.string.rateus_message) }, getString(R.string.ui_label_rateus))
            ZCBaseUtil.getAlertDialogButton(dialog, DialogInterface.BUTTON_POSITIVE).setOnClickListener {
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
        preferences.edit().remove("PENDING_UPDATE_MESSAGE").apply()
        ZCBaseUtil.showAlertDialog(this, message, getString(R.string.ui_label_appupdate))
    }

    companion object {
        // A notification message is shown once per run of the app.
        var isCustomMessageShownToUser = false
    }
}
