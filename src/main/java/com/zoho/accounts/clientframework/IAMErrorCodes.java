package com.zoho.accounts.clientframework;

/**
 * Results of the SDK's calls. The lower-case names are the error names the accounts server sends
 * (or, for user_cancelled and no_user, states of this device).
 */
public enum IAMErrorCodes {
    OK,
    NETWORK_ERROR,
    user_cancelled,
    no_user,
    invalid_code,
    invalid_refresh_token,
    invalid_client,
    unsupported_grant_type,
    general_error;

    public String getName() {
        return name();
    }
}
