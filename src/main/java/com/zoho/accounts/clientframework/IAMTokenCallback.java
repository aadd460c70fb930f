package com.zoho.accounts.clientframework;

/**
 * Tells the caller how a token fetch went. It may be called on a background thread.
 */
public interface IAMTokenCallback {

    void onTokenFetchInitiated();

    void onTokenFetchComplete(IAMToken iamToken);

    void onTokenFetchFailed(IAMErrorCodes errorCode);
}
