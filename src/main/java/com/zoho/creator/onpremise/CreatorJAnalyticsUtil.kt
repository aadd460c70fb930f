package com.zoho.creator.onpremise

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.zoho.creator.framework.user.ZOHOUser
import com.zoho.creator.framework.utils.ZOHOCreator
import com.zoho.creator.ui.base.ZCBaseUtil

/**
 * Usage statistics and crash reports: the signed-in user is asked once whether to send them, and a crash is
 * told about in the next run. The choice and the crash are kept in the "JAnalytics" preferences.
 */
object CreatorJAnalyticsUtil {
    private var isCrashRecorded = false

    private fun preferences(context: Context) = context.getSharedPreferences("JAnalytics", 0)

    /** Returns whether the consent dialog is shown (only the first time for a signed-in user). */
    fun setUserInstanceAndShowConsentDialog(activity: Activity, user: ZOHOUser?, onDismiss: DialogInterface.OnDismissListener?): Boolean {
        recordCrashes()
        val preferences = preferences(activity)
        if (user == null || preferences.contains("ANALYTICS_CONSENT")) {
            return false
        }
        val consent = { allowed: Boolean -> preferences.edit().putBoolean("ANALYTICS_CONSENT", allowed).apply() }
        AlertDialog.Builder(activity).setMessage(R.string.analytics_message_consent).setCancelable(false)
            .setPositiveButton(R.string.ui_label_allow) { _, _ -> consent(true) }
            .setNegativeButton(R.string.ui_label_dontallow) { _, _ -> consent(false) }
            .setOnDismissListener(onDismiss).show()
        return true
    }

    fun showLastSessionCrashedDialog(activity: Activity) {
        val preferences = preferences(activity)
        if (preferences.getBoolean("LAST_SESSION_CRASHED", false)) {
            preferences.edit().remove("LAST_SESSION_CRASHED").apply()
            ZCBaseUtil.showAlertDialog(activity, activity.getString(R.string.analytics_message_lastsessioncrashed), "")
        }
    }

    // An uncaught exception is noted before the app stops with it.
    private fun recordCrashes() {
        if (isCrashRecorded) {
            return
        }
        isCrashRecorded = true
        val appHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            preferences(ZOHOCreator.getContext()).edit().putBoolean("LAST_SESSION_CRASHED", true).commit()
            appHandler?.uncaughtException(thread, throwable)
        }
    }
}
