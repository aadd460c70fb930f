package com.zoho.creator.onpremise

import androidx.appcompat.app.AppCompatActivity

object MobileUtilNew {
    /**
     * Clears the automation settings that the on-premise switcher stores in the "Login" preferences.
     */
    fun clearAutomationPreference(activity: AppCompatActivity) {
        activity.getSharedPreferences("Login", 0).edit()
            .remove("Is_Automation")
            .remove("Automation_URL")
            .remove("Automation_UserName")
            .apply()
    }
}
