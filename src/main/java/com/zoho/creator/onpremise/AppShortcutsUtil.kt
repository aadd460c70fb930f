package com.zoho.creator.onpremise

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.HapticFeedbackConstants
import android.widget.AdapterView
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import com.zoho.creator.framework.model.ZCApplication

object AppShortcutsUtil {
    // The extras of a shortcut's intent that name its application
    const val APP_OWNER = "APP_OWNER"
    const val APP_LINK_NAME = "APP_LINK_NAME"

    /** Asks the launcher to pin a shortcut of the application, with its icon, that opens the application. */
    fun pinApplicationToLauncher(activity: Activity?, application: ZCApplication, icon: Bitmap, adapterView: AdapterView<*>) {
        activity ?: return
        val shortcut = ShortcutInfoCompat.Builder(activity, "${application.appOwner}/${application.appLinkName}")
            .setShortLabel(application.appName.orEmpty())
            .setIcon(IconCompat.createWithBitmap(icon))
            .setIntent(Intent(activity, SplashScreen::class.java).setAction(Intent.ACTION_MAIN)
                .putExtra(APP_OWNER, application.appOwner).putExtra(APP_LINK_NAME, application.appLinkName))
            .build()
        adapterView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
        ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null)
    }
}
