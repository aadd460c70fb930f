/*
 * Keeps one Room AppDatabase behind a single DBHelper instance and passes portal-user and token
 * reads and writes straight to its DAOs, keyed by portalId. getInstance must run before any other
 * use, since it is what builds the database.
 */
package com.zoho.accounts.clientframework;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.zoho.accounts.clientframework.database.AppDatabase;
import com.zoho.accounts.clientframework.database.PortalUser;
import com.zoho.accounts.clientframework.database.TokenTable;

/**
 * This class is used to perform CRUD operation on the Room Database.
 */
class DBHelper {

    private static final Object LOCK = new Object();
    private static AppDatabase mDb;
    private static DBHelper sInstance;

    private DBHelper() {
    }

    /**
     * createDb runs before sInstance is set, so any caller that sees the instance also sees mDb
     * built.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    createDb(context);
                    sInstance = new DBHelper();
                }
            }
        }
        return sInstance;
    }

    private static void createDb(Context context) {
        RoomDatabase.Builder<AppDatabase> builder = Room.databaseBuilder(context.getApplicationContext(),
                AppDatabase.class, "iam-internal-client-portal-oauthlib.db");
        // Queries run on the calling thread, the main thread included, such as the token read in
        // AccountsHandler.getAuthToken.
        builder.allowMainThreadQueries();
        // A schema version change drops and recreates the tables, losing stored users and tokens.
        builder.fallbackToDestructiveMigration();
        mDb = builder.build();
    }

    PortalUser getPortalUser(String portalId) {
        return mDb.portalDao().get(portalId);
    }

    void addPortalUser(PortalUser portalUser) {
        mDb.portalDao().insert(portalUser);
    }

    void deletePortalUser(String portalId) {
        mDb.portalDao().delete(portalId);
    }

    TokenTable getToken(PortalUser portalUser) {
        return mDb.tokenDao().get(portalUser.portalId);
    }

    void addToken(TokenTable tokenTable) {
        mDb.tokenDao().insert(tokenTable);
    }

    void updateToken(String portalId, String scopes, String token, long expiry) {
        mDb.tokenDao().update(portalId, scopes, token, expiry);
    }

    void deleteToken(TokenTable tokenTable) {
        mDb.tokenDao().delete(tokenTable);
    }
}
