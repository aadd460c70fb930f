/*
 * Looks up, stores and deletes a portal's PortalUser credentials by portal id.
 */
package com.zoho.accounts.clientframework.database;

public interface PortalDao {

    public PortalUser get(String portalId);

    public void insert(PortalUser portalUser);

    public void delete(String portalId);
}
