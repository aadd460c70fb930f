package com.zoho.accounts.clientframework;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import okhttp3.OkHttpClient;

public abstract class IAMClientSDK {

    private static IAMClientSDKImpl zohoClientSDK;

    public static IAMClientSDK getInstance(Context applicationContext) {
        if (zohoClientSDK == null) {
            zohoClientSDK = IAMClientSDKImpl.getInstance(applicationContext);
        }
        return zohoClientSDK;
    }

    /**
     * Initializes the SDK with the client credentials, redirect URL and host package.
     */
    public abstract void init(String clientID, String clientSecret, String redirectURL, String isFor, String hostPackage);

    /**
     * This method is used to set network client instance for request
     */
    public abstract void setNetworkClient(OkHttpClient httpClient);

    /**
     * This method needs to be called in the redirected activity.
     *
     * @param activity - The Activity from which this method is called
     */
    public abstract void handleRedirection(Activity activity);

    /**
     * Returns boolean value indicating whether the given user is signed in
     *
     * @param zuid - The user whose sign-in state has to be checked
     * @return - Boolean value indicating whether the given user is signed in
     */
    public abstract boolean isPortalUserSignedIn(String zuid);

    /**
     * Gets the authentication token for the given user and returns the status through the callback passed
     *
     * @param zuid             - The user whose token is requested
     * @param iamTokenCallback - The callback to which the callback parameters will be passed
     */
    public abstract void getToken(String zuid, IAMTokenCallback iamTokenCallback);

    /**
     * Sets the key used for encryption of parameters.
     */
    public abstract void setCypherKey(String cypherToken);

    /**
     * This method will be used to Acquire an authorization URL for the user's account.
     *
     * @param urlCallback - The callback which notifies about the URL fetch operation status
     */
    public abstract void getIAMAuthUrl(HashMap<String, String> extraParams, UrlCallback urlCallback);

    /**
     * This method will be used to Acquire access token from IAM Server.
     *
     * @param authCode         - AuthCode which will be used for fetching oauth refresh and access token
     * @param zuid             - The user's identity for whom the login action is called
     * @param iamTokenCallback - The callback which notifies about the token fetch operation status
     */
    public abstract void getOAuthTokenForAuthToken(String authCode, String zuid, IAMTokenCallback iamTokenCallback);

    /**
     * This method will revoke the token of the given user
     *
     * @param zuid         - The user for which the token has to be revoked
     * @param logoutStatus - The callback which notifies about the token revoking status
     */
    public abstract void revoke(String zuid, LogoutListener logoutStatus);
    /**
     * Launches the given URL in a chrome tab.
     *
     * @param context          - Context of the caller's activity
     * @param url              - The URL to be launched in the chrome tab
     * @param color            - The color of the action bar
     * @param iamTokenCallback - IAMTokenCallback will report the tokens and errors
     */
    public abstract void startChromeTab(Context context, String url, int color, IAMTokenCallback iamTokenCallback);
}
