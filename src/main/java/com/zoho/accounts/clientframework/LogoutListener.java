package com.zoho.accounts.clientframework;

/**
 * Tells the caller how a revoke went. It is called on a background thread when revoke is called on the main thread.
 */
public interface LogoutListener {

    void onLogoutSuccess();

    void onLogoutFailed(IAMErrorCodes errorCode);
}
