/*
 * Builds the accounts-server URLs used for OAuth: the browser authorization URL, the token and
 * revoke endpoints, and the auth-to-OAuth endpoint. Each builder except getAuthToOAuthURL reads
 * the base URL, portal ID, client ID, scopes or redirect URL from the IAMClientSDKImpl instance
 * for the given context. That instance must therefore be configured before these methods are
 * called. The authorization URL also carries an encrypted device description and a stored public
 * key.
 */
package com.zoho.accounts.clientframework;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class URLUtil {

    /**
     * Fixed parameters are put first and the caller's params are merged over them, so a caller key
     * such as state replaces the default. Scope goes into the base string instead of the map.
     */
    static String getIAMOAuthURL(Context context, String state,HashMap<String, String> params) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        IAMClientSDKImpl instance = IAMClientSDKImpl.getInstance(context);
        parameters.put("client_id", instance.getClientID());
        parameters.put("redirect_uri", getRedirectURL(context));
        parameters.put("response_type", "code");
        parameters.put("state", state);
        parameters.put("access_type", "offline");
        parameters.put("newmobilepage", "true");
        parameters.put("ss_id", PrefHelper.getFromStoredPref(context, "publickey"));
        parameters.put("app_verify", getAppVerifyParams(context));
        if (params != null && !params.isEmpty()) {
            parameters.putAll(params);
        }
        Uri uri = Uri.parse(getAccountsURL(context)+"/clientoauth/v2/" + instance.getPortalID() + "/default/mobile/auth?scope="+instance.getScopes());
        return appendParamMap(uri, parameters).toString();
    }

    /**
     * Packs device model, brand, their concatenation, package name and current time into JSON,
     * then returns it AES-encrypted through CryptoUtil. The timestamp makes the value differ
     * between calls.
     */
    static String getAppVerifyParams(Context context) {
        String DEVICE_MODEL = Build.MODEL;
        String DEVICE_BRAND = Build.BRAND;
        String PACKAGE_NAME = context.getPackageName();
        String DEVICE_NAME = DEVICE_MODEL+DEVICE_BRAND;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceModel", DEVICE_MODEL);
            jsonObject.put("packageName", PACKAGE_NAME);
            jsonObject.put("devicebrand",DEVICE_BRAND);
            jsonObject.put("deviceName",DEVICE_NAME);
            jsonObject.put("timestamp",System.currentTimeMillis());
        } catch (JSONException e) {
        }
        return CryptoUtil.encryptWithAES(jsonObject.toString());
    }

    /**
     * Entries with a null key or value are skipped. For example, if getFromStoredPref returns
     * null, ss_id is left out rather than added.
     */
    static Uri appendParamMap(Uri uri, Map<String, String> params) {
        Uri.Builder uriBuilder = uri.buildUpon();
        for (Iterator<String> i = params.keySet().iterator(); i.hasNext(); ) {
            String key = i.next();
            if (key != null && params.get(key) != null) {
                uriBuilder.appendQueryParameter(key, params.get(key));
            }
        }
        return uriBuilder.build();
    }

    static String getIAMOAuthTokenURL(Context context) {
        IAMClientSDKImpl instance = IAMClientSDKImpl.getInstance(context);
        return getAccountsURL(context)+"/clientoauth/v2/" + instance.getPortalID() + "/token";
    }

    static String getIAMRevokeURL(Context context) {
        // Example: a token URL ending in /token becomes one ending in /token/revoke.
        return getIAMOAuthTokenURL(context)+"/revoke";
    }

    static String getAccountsURL(Context context) {
        IAMClientSDKImpl instance = IAMClientSDKImpl.getInstance(context);
        return instance.getAccountsPortalBaseUrl();
    }

    static String getRedirectURL(Context context) {
        IAMClientSDKImpl instance = IAMClientSDKImpl.getInstance(context);
        return instance.getRedirUrl();
    }

    static Uri getAuthToOAuthURL(String accountsURL,String ss_id){
        return Uri.parse(accountsURL+"/clientoauth/v2/" + ss_id + "/authtooauth");
    }

}
