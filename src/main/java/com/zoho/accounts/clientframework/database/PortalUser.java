package com.zoho.accounts.clientframework.database;

/**
 * Plain row object for APPUSER: the client credentials a portal was signed in with.
 */
public class PortalUser {

    public String portalId;

    public String clientId;

    public String clientSecret;

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
