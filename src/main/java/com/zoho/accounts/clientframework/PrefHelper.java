package com.zoho.accounts.clientframework;

import android.content.Context;

/**
 * Keeps the SDK's values (the RSA key pair, the sign-in state) in its own SharedPreferences.
 */
class PrefHelper {
    private static final String PREF_NAME = "iam-client-portal-prefs";

    static String getFromStoredPref(Context context, String key) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    static void setIntoStoredPref(Context context, String key, String value) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
