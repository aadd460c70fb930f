package com.zoho.accounts.clientframework;

/**
 * An access token with its expiry (epoch milliseconds), or the error that kept it from being fetched.
 */
public class IAMToken {
    private String token;
    private long expiry;
    private IAMErrorCodes status;

    IAMToken(String token, long expiry) {
        this.token = token;
        this.expiry = expiry;
        this.status = IAMErrorCodes.OK;
    }

    IAMToken(IAMErrorCodes status) {
        this.status = status;
    }

    public String getToken() {
        return token;
    }

    public long getExpiry() {
        return expiry;
    }

    public IAMErrorCodes getStatus() {
        return status;
    }
}
