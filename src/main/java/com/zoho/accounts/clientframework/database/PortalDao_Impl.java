/*
 * Reads and writes the APPUSER table for PortalDao through Room's RoomDatabase. Insert goes
 * through an EntityInsertionAdapter, delete through a SharedSQLiteStatement that is reused across
 * calls, and get through a pooled RoomSQLiteQuery. Every query binds a null argument with bindNull
 * and any other with bindString, so a null portal id is passed as SQL NULL.
 */
package com.zoho.accounts.clientframework.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Each write runs in its own transaction.
 */
public class PortalDao_Impl implements PortalDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPortalUser;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public PortalDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPortalUser = new EntityInsertionAdapter<PortalUser>(__db) {
      @Override
      public String createQuery() {
        // A second sign-in to the same portal replaces its credentials.
        return "INSERT OR REPLACE INTO `APPUSER`(`portalId`,`CLIENT_ID`,`CLIENT_SECRET`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PortalUser value) {
        // Each column is bound by position in the INSERT's column list, so the three binds must
        // follow portalId, CLIENT_ID, CLIENT_SECRET.
        if (value.portalId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.portalId);
        }
        if (value.clientId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.clientId);
        }
        if (value.clientSecret == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.clientSecret);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM APPUSER WHERE portalId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(PortalUser portalUser) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPortalUser.insert(portalUser);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(String portalId) {
    // The statement is taken from the shared pool and handed back in the finally, after the
    // transaction ends, even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // A NULL never equals anything in SQL, so deleting with a null portal id removes no rows.
      if (portalId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, portalId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public PortalUser get(String portalId) {
    final String _sql = "SELECT * FROM APPUSER WHERE portalId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (portalId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, portalId);
    }
    // The cursor is closed and the pooled query released in the finally, on both the found and the
    // not-found path.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPortalId = _cursor.getColumnIndexOrThrow("portalId");
      final int _cursorIndexOfClientId = _cursor.getColumnIndexOrThrow("CLIENT_ID");
      final int _cursorIndexOfClientSecret = _cursor.getColumnIndexOrThrow("CLIENT_SECRET");
      final PortalUser _result;
      // Only the first matching row is read; with no row the result is null, as the interface
      // promises.
      if(_cursor.moveToFirst()) {
        _result = new PortalUser();
        _result.portalId = _cursor.getString(_cursorIndexOfPortalId);
        _result.clientId = _cursor.getString(_cursorIndexOfClientId);
        _result.clientSecret = _cursor.getString(_cursorIndexOfClientSecret);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
