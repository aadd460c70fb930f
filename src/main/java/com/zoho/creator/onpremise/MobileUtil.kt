package com.zoho.creator.onpremise

import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.res.Configuration
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.zoho.creator.framework.model.ZCApplication
import java.io.File
import java.util.Locale

object MobileUtil {
    private var fromSplash = false
    private var fromLogin = false

    fun isFromSplash() = fromSplash

    fun setIsFromSplash(isFromSplash: Boolean) {
        fromSplash = isFromSplash
    }

    fun isFromLogin() = fromLogin

    fun setIsFromLogin(isFromLogin: Boolean) {
        fromLogin = isFromLogin
    }

    /** This app is not the work profile's edition. */
    fun isWorkApp() = false

    fun getPackageInfo(context: Context?): PackageInfo = context!!.packageManager.getPackageInfo(context.packageName, 0)

    // Analytics is an outside service: non-fatal exceptions and translation events are only logged.
    fun addJAnalyticsNonFatalException(message: String, throwable: Throwable?) {
        Log.w("JAnalytics", message, throwable)
    }

    fun addTranslationEvent(context: Context?, location: String, language: String, appLinkName: String?, appOwner: String?) {
        Log.i("JAnalytics", "Translation $language-$location $appOwner/$appLinkName")
    }

    /** The language the user chose for the application ("fr" or "fr_CA"), kept in the "AppLanguage" preferences. */
    fun getUserSelectedLanguageFromSharedPreferences(context: Context?, application: ZCApplication): String? =
        context?.getSharedPreferences("AppLanguage", 0)?.getString("${application.appOwner}/${application.appLinkName}", null)

    fun getLanguageCode(application: ZCApplication, defaultLanguage: String, context: Context?): String =
        getUserSelectedLanguageFromSharedPreferences(context, application) ?: defaultLanguage

    /** The app's screens go on in the application's language, for the location given. */
    fun changeLang(location: String, activity: Activity?, application: ZCApplication) {
        val resources = activity?.resources ?: return
        val locale = Locale(getLanguageCode(application, Locale.US.language, activity).split("_")[0], location)
        Locale.setDefault(locale)
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    /** Whether the device is rooted (an su binary is there). */
    fun checkDeviceRootedIfRequired(activity: Activity?) =
        listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").any { File(it).exists() }

    /** Warns that the device is rooted; Continue goes on with onContinue. */
    fun showAlertDialogForRootedDevice(activity: Activity?, onContinue: () -> Unit): Boolean {
        activity ?: return false
        AlertDialog.Builder(activity).setMessage(R.string.rooteddevice_message).setCancelable(false)
            .setPositiveButton(R.string.ui_label_continue) { _, _ -> onContinue() }.show()
        return true
    }

    /** Schedules the broadcast named scheduleName every intervalSeconds (once, unless repeating). */
    fun createOfflineFormAccessSchedule(context: Context, isRepeating: Boolean, intervalSeconds: Int, scheduleName: String) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val broadcast = PendingIntent.getBroadcast(context, 0, Intent(scheduleName).setPackage(context.packageName), PendingIntent.FLAG_IMMUTABLE)
        val interval = intervalSeconds * 1000L
        if (isRepeating) {
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, broadcast)
        } else {
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + interval, broadcast)
        }
    }

    @Suppress("DEPRECATION")
    fun isMyServiceRunning(serviceClass: Class<*>, context: Context) =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getRunningServices(Int.MAX_VALUE)
            .any { it.service.className == serviceClass.name }
}
