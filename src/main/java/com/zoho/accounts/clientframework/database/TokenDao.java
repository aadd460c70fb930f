/*
 * Declares storage operations for OAuth token rows, which are read and updated by portal ID.
 */
package com.zoho.accounts.clientframework.database;

public interface TokenDao {

    public void insert(TokenTable tokenTable);

    public void delete(TokenTable  tokenTable);

    public void update(String portalId, String scopes, String token, long expiry);

    public TokenTable get(String portalId);
}
