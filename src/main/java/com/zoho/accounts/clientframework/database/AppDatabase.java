package com.zoho.accounts.clientframework.database;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * The SDK's Room database: signed-in portal users and their tokens. Room.databaseBuilder loads AppDatabase_Impl.
 */
public abstract class AppDatabase extends RoomDatabase {

    public abstract PortalDao portalDao();

    public abstract TokenDao tokenDao();

    @Override
    public void clearAllTables() {
        // Tokens first: they refer to APPUSER.
        final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
        beginTransaction();
        try {
            _db.execSQL("DELETE FROM `IAMOAuthTokens`");
            _db.execSQL("DELETE FROM `APPUSER`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }
}
