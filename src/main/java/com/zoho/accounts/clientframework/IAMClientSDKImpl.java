/*
 * Implements the SDK's authorization-code sign-in: getIAMAuthUrl stores a random state and returns
 * the sign-in URL, startChromeTab opens it and parks the caller's callback in a static field, and
 * handleRedirection checks the returned state and exchanges the code for tokens saved through
 * DBHelper. getToken and revoke later work from those rows, keyed by portal id. Settings come from
 * the app's manifest meta-data, credentials from init. Network work runs on a background thread
 * only when called from the main thread, so callbacks may arrive on either thread.
 */
package com.zoho.accounts.clientframework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.zoho.accounts.clientframework.database.PortalUser;
import com.zoho.accounts.clientframework.database.TokenTable;

import java.util.HashMap;
import java.util.UUID;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * The SDK, one per application context. The portal id, scopes and accounts server URL are settings of
 * the calling app: the meta-data accounts_portal_id, accounts_scopes and accounts_url of its manifest.
 */
class IAMClientSDKImpl extends IAMClientSDK {
    private static IAMClientSDKImpl sInstance;
    /**
     * Static so handleRedirection can close the tab from whichever activity receives the redirect.
     */
    private static ChromeTabActivity chromeTabActivity;
    /**
     * Only one sign-in can be pending: a second startChromeTab before the redirect replaces the
     * first caller's callback.
     */
    private static IAMTokenCallback tokenCallback;

    private final Context mContext;
    private String clientID;
    private String clientSecret;
    private String redirUrl;

    private IAMClientSDKImpl(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Keeps the application context, not the passed one, so the singleton does not hold an
     * activity alive.
     */
    public static synchronized IAMClientSDKImpl getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IAMClientSDKImpl(context);
        }
        return sInstance;
    }

    static void setChromeTabActivity(ChromeTabActivity activity) {
        chromeTabActivity = activity;
    }

    static IAMTokenCallback getTokenCallback() {
        return tokenCallback;
    }

    String getClientID() {
        return clientID;
    }

    String getRedirUrl() {
        return redirUrl;
    }

    String getPortalID() {
        return getSetting("accounts_portal_id");
    }

    String getScopes() {
        return getSetting("accounts_scopes");
    }

    String getAccountsPortalBaseUrl() {
        return getSetting("accounts_url");
    }

    /**
     * Reads the meta-data afresh on every call; a missing bundle, key or package gives null.
     */
    private String getSetting(String name) {
        try {
            Bundle metaData = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public void init(String clientID, String clientSecret, String redirectURL, String isFor, String hostPackage) {
        // isFor and hostPackage are not kept.
        this.clientID = clientID;
        this.clientSecret = clientSecret;
        this.redirUrl = redirectURL;
    }

    @Override
    public void setNetworkClient(OkHttpClient httpClient) {
        NetworkingUtil.getInstance().setHttpClient(httpClient);
    }

    @Override
    public void setCypherKey(String cypherToken) {
        CryptoUtil.setCipherKey(cypherToken);
    }

    @Override
    public void getIAMAuthUrl(HashMap<String, String> extraParams, UrlCallback urlCallback) {
        try {
            // The random state saved here is what handleRedirection compares against the
            // redirect's state; any exception here reports general_error.
            CryptoUtil.generateKeys(mContext);
            String state = UUID.randomUUID().toString();
            PrefHelper.setIntoStoredPref(mContext, "state", state);
            urlCallback.onSuccess(URLUtil.getIAMOAuthURL(mContext, state, extraParams));
        } catch (Exception e) {
            urlCallback.onFailed(IAMErrorCodes.general_error);
        }
    }

    @Override
    public void startChromeTab(Context context, String url, int color, IAMTokenCallback iamTokenCallback) {
        tokenCallback = iamTokenCallback;
        Intent intent = new Intent(context, ChromeTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ChromeTabUtil.CONST_URL, url);
        intent.putExtra(ChromeTabUtil.CONST_COLOR, color);
        context.startActivity(intent);
    }

    /**
     * Takes the code from the redirect in the activity's intent, closes the chrome tab (or the activity
     * itself, the web view) and exchanges the code, reporting to the callback given to startChromeTab.
     */
    @Override
    public void handleRedirection(Activity activity) {
        Uri redirect = activity.getIntent().getData();
        if (chromeTabActivity != null) {
            // The sign-in screen is closed before the result is checked, so it closes on failure
            // as well.
            chromeTabActivity.finishActivity();
        } else {
            activity.finish();
        }
        String code = redirect.getQueryParameter("code");
        String state = PrefHelper.getFromStoredPref(mContext, "state");
        // A missing code, no stored state or a different state fails with the redirect's error
        // name; with no error parameter, getErrorCode gives general_error.
        if (code == null || state == null || !state.equals(redirect.getQueryParameter("state"))) {
            tokenCallback.onTokenFetchFailed(Util.getErrorCode(redirect.getQueryParameter("error")));
        } else {
            getOAuthTokenForAuthToken(code, getPortalID(), tokenCallback);
        }
    }

    @Override
    public void getOAuthTokenForAuthToken(final String authCode, final String zuid, final IAMTokenCallback iamTokenCallback) {
        // Called on the caller's thread, before the request starts.
        iamTokenCallback.onTokenFetchInitiated();
        inBackground(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> data = new HashMap<>();
                data.put("grant_type", "authorization_code");
                data.put("code", authCode);
                data.put("client_id", clientID);
                data.put("client_secret", clientSecret);
                data.put("redirect_uri", redirUrl);
                try {
                    JSONObject response = NetworkingUtil.getInstance().requestUrlConnection(URLUtil.getIAMOAuthTokenURL(mContext), data, null).getResponse();
                    if (!response.has("access_token")) {
                        // A response without access_token reports the server's error name, or
                        // NETWORK_ERROR when the response names none.
                        iamTokenCallback.onTokenFetchFailed(Util.getErrorCode(response.optString("error", IAMErrorCodes.NETWORK_ERROR.getName())));
                        return;
                    }
                    PortalUser portalUser = new PortalUser();
                    portalUser.portalId = zuid;
                    portalUser.clientId = clientID;
                    portalUser.clientSecret = clientSecret;
                    TokenTable tokenTable = new TokenTable();
                    tokenTable.portalId = zuid;
                    tokenTable.token = response.getString("access_token");
                    // optString with a null fallback leaves refreshToken null when the server
                    // sends none; revoke then falls back to the access token.
                    tokenTable.refreshToken = response.optString("refresh_token", null);
                    tokenTable.scopes = getScopes();
                    tokenTable.expiry = AccountsHandler.calculateExpiry(response.getLong("expires_in"));

                    DBHelper dbHelper = DBHelper.getInstance(mContext);
                    // One token row per portal: a new sign-in replaces the old one.
                    TokenTable oldToken = dbHelper.getToken(portalUser);
                    // The old token row is deleted before the new one is added, while the user row
                    // is replaced by the INSERT OR REPLACE in addPortalUser.
                    if (oldToken != null) {
                        dbHelper.deleteToken(oldToken);
                    }
                    dbHelper.addPortalUser(portalUser);
                    dbHelper.addToken(tokenTable);
                    iamTokenCallback.onTokenFetchComplete(new IAMToken(tokenTable.token, tokenTable.expiry));
                } catch (Exception e) {
                    // requestUrlConnection's no-answer IOException carries NETWORK_ERROR's name,
                    // so it maps to NETWORK_ERROR; other messages map to general_error.
                    iamTokenCallback.onTokenFetchFailed(Util.getErrorCode(e.getMessage()));
                }
            }
        });
    }

    @Override
    public boolean isPortalUserSignedIn(String zuid) {
        // Only the user row is checked, not whether a token or a valid one exists.
        return DBHelper.getInstance(mContext).getPortalUser(zuid) != null;
    }

    @Override
    public void getToken(String zuid, IAMTokenCallback iamTokenCallback) {
        PortalUser portalUser = DBHelper.getInstance(mContext).getPortalUser(zuid);
        if (portalUser == null) {
            iamTokenCallback.onTokenFetchFailed(Util.getNoUserErrorCode("No user in DB - getToken"));
        } else {
            // The refresh, when one is needed, is left to AccountsHandler.
            new AccountsHandler(mContext).getAuthToken(portalUser, iamTokenCallback, false);
        }
    }

    /**
     * Revokes the user's refresh token at the server (the access token for a user signed in without one),
     * then deletes the user's token and the user.
     */
    @Override
    public void revoke(final String zuid, final LogoutListener logoutStatus) {
        inBackground(new Runnable() {
            @Override
            public void run() {
                DBHelper dbHelper = DBHelper.getInstance(mContext);
                PortalUser portalUser = dbHelper.getPortalUser(zuid);
                if (portalUser == null) {
                    logoutStatus.onLogoutFailed(Util.getNoUserErrorCode("No user in DB - revoke"));
                    return;
                }
                TokenTable tokenTable = dbHelper.getToken(portalUser);
                try {
                    if (tokenTable != null) {
                        HashMap<String, String> data = new HashMap<>();
                        String refreshToken = tokenTable.getRefreshToken();
                        data.put("token", refreshToken != null ? refreshToken : tokenTable.getAuthToken());
                        JSONObject response = NetworkingUtil.getInstance().requestUrlConnection(URLUtil.getIAMRevokeURL(mContext), data, null).getResponse();
                        // A server error stops here, so the token and user rows stay and a later
                        // revoke can retry.
                        if (response.has("error")) {
                            logoutStatus.onLogoutFailed(Util.getErrorCode(response.getString("error")));
                            return;
                        }
                        dbHelper.deleteToken(tokenTable);
                    }
                    // A user with no token row is still deleted and reported as logged out.
                    dbHelper.deletePortalUser(zuid);
                    logoutStatus.onLogoutSuccess();
                } catch (Exception e) {
                    logoutStatus.onLogoutFailed(Util.getErrorCode(e.getMessage()));
                }
            }
        });
    }

    private static void inBackground(Runnable task) {
        // Off the main thread the task runs inline, so the listener is called before the method
        // returns.
        if (Util.isMainThread()) {
            AsyncTask.execute(task);
        } else {
            task.run();
        }
    }
}
