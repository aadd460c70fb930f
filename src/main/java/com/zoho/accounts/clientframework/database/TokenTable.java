/*
 * Holds one stored token row with its refresh token, scopes and expiry in epoch milliseconds.
 */
package com.zoho.accounts.clientframework.database;

public class TokenTable {

    public String token;

    public String portalId;

    public String refreshToken;

    public String scopes;

    public long expiry;

    // A token is treated as expired one minute before its actual expiry
    public boolean hasExpired(){
        return expiry-(60*1000) < System.currentTimeMillis();
    }

    /**
     * Returns null from one minute before expiry onward. getMillisRemaining, by contrast, measures
     * against the raw expiry.
     */
    public String getAuthToken() {
        if( !hasExpired()){
            return token;
        }
        return null;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getMillisRemaining(){
        return expiry -  System.currentTimeMillis();
    }
}
