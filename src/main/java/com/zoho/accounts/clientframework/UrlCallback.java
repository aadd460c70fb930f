package com.zoho.accounts.clientframework;

/**
 * Receives the sign-in URL built by getIAMAuthUrl.
 */
public interface UrlCallback {

    void onSuccess(String url);

    void onFailed(IAMErrorCodes errorCode);
}
