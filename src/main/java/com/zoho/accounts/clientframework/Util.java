package com.zoho.accounts.clientframework;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

class Util {
    private static final String TAG = "IAMClientSDK";

    static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Maps an error name sent by the server (or the message of a failed request) to its code;
     * a name the SDK does not know is general_error.
     */
    static IAMErrorCodes getErrorCode(String name) {
        for (IAMErrorCodes code : IAMErrorCodes.values()) {
            if (code.getName().equals(name)) {
                return code;
            }
        }
        return IAMErrorCodes.general_error;
    }

    static IAMErrorCodes getNoUserErrorCode(String message) {
        Log.w(TAG, message);
        return IAMErrorCodes.no_user;
    }

    static int getColorID(String name, Context context) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }
}
