/*
 * Returns a user's access token from the DBHelper store. When the token has expired or a refresh
 * is forced, it instead trades the stored refresh token for a new one at the IAM OAuth token URL
 * and saves the result. getAuthToken picks the path, getRefreshToken maps the outcome onto
 * IAMTokenCallback, and refreshAccessToken does the request and the write-back.
 */
package com.zoho.accounts.clientframework;

import android.content.Context;
import android.os.AsyncTask;

import com.zoho.accounts.clientframework.database.PortalUser;
import com.zoho.accounts.clientframework.database.TokenTable;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Returns stored access tokens and refreshes them when they have expired or a refresh is forced.
 */
class AccountsHandler {
    private Context mContext;

    AccountsHandler(Context context) {
        mContext = context;
    }

    void getAuthToken(PortalUser portalUser, IAMTokenCallback iamTokenCallback, boolean isForceRefresh) {
        getAuthToken(portalUser, DBHelper.getInstance(mContext).getToken(portalUser), iamTokenCallback, isForceRefresh);
    }

    private void getAuthToken(final PortalUser portalUser, final TokenTable tokenTable, final IAMTokenCallback callback, boolean isForceRefresh) {
        if (callback != null) {
            // onTokenFetchInitiated fires before any decision, so callers see it on every path,
            // failures included.
            callback.onTokenFetchInitiated();
        }

        // A forced refresh runs even when no row is stored or the token is still valid. Without
        // force, a missing row goes to the failure branch below rather than attempting a refresh.
        if (isForceRefresh || (tokenTable != null && tokenTable.hasExpired())) {
            // On the main thread the refresh, which waits on a network response, is moved to an
            // AsyncTask, so the callback then fires on a background thread. Off the main thread it
            // runs synchronously on the caller's thread.
            if (Util.isMainThread()) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... unused) {
                        getRefreshToken(portalUser, tokenTable, callback);

                        return null;
                    }
                }.execute();
            } else {
                getRefreshToken(portalUser, tokenTable, callback);
            }

        } else {
            if (callback != null) {
                if (tokenTable != null)
                    callback.onTokenFetchComplete(new IAMToken(tokenTable.token, tokenTable.expiry));
                else
                    callback.onTokenFetchFailed(Util.getNoUserErrorCode("No token available in DB - getAuthToken"));
            }
        }
    }

    private void getRefreshToken(PortalUser portalUser, TokenTable tokenTable, IAMTokenCallback callback) {
        try {
            IAMToken token = refreshAccessToken(portalUser, tokenTable);
            // A non-OK status carries the server error or the no-refresh-token error. Any
            // exception from the request or from JSON parsing is mapped from its message in the
            // catch below.
            if (token.getStatus() == IAMErrorCodes.OK) {
                if (callback != null)
                    callback.onTokenFetchComplete(token);
            } else {
                if (callback != null) {
                    callback.onTokenFetchFailed(token.getStatus());
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onTokenFetchFailed(Util.getErrorCode(e.getMessage()));
            }
        }
    }

    private IAMToken refreshAccessToken(PortalUser portalUser, TokenTable tokenTable) throws Exception {
        String refreshToken = tokenTable.getRefreshToken();
        if (refreshToken != null) {
            String url = URLUtil.getIAMOAuthTokenURL(mContext);
            HashMap<String, String> data = new HashMap<>();
            data.put("client_id", portalUser.getClientId());
            data.put("client_secret", portalUser.getClientSecret());
            data.put("refresh_token", refreshToken);
            data.put("grant_type", "refresh_token");
            JSONObject response = NetworkingUtil.getInstance().requestUrlConnection(url, data, null).getResponse();
            if (response.has("access_token")) {
                String token = response.getString("access_token");
                long expiry = calculateExpiry(response.getLong("expires_in"));

                // Writing back by portalId and scopes lets the next getAuthToken call serve this
                // token from the store without another refresh.
                DBHelper.getInstance(mContext).updateToken(tokenTable.portalId, tokenTable.scopes, token, expiry);
                return new IAMToken(token, expiry);
            } else {
                // When the response has neither access_token nor error, the NETWORK_ERROR name is
                // mapped instead.
                String errorString = response.has("error") ? response.getString("error") : IAMErrorCodes.NETWORK_ERROR.getName();
                IAMErrorCodes iamErrorCodes = Util.getErrorCode(errorString);
                return new IAMToken(iamErrorCodes);
            }
        } else {
            return new IAMToken(Util.getNoUserErrorCode("No refresh token available in DB - refreshAccessToken"));
        }
    }

    /**
     * Adds expiresIn to System.currentTimeMillis() unchanged: at 1,000,000 ms with expiresIn 3600
     * the result is 1,003,600.
     */
    static long calculateExpiry(long expiresIn) {
        return System.currentTimeMillis() + expiresIn;
    }
}
