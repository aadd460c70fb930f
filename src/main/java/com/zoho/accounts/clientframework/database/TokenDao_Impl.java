/*
 * Implements TokenDao with SQL against IAMOAuthTokens. Insert and delete bind a TokenTable's
 * fields through entity adapters, update reuses one shared prepared statement, and get maps the
 * first result row back to a TokenTable. Each write runs in its own transaction, which commits
 * only if the statement does not throw.
 */
package com.zoho.accounts.clientframework.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public class TokenDao_Impl implements TokenDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfTokenTable;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTokenTable;

  private final SharedSQLiteStatement __preparedStmtOfUpdate;

  public TokenDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE overwrites an existing row with the same token instead of failing. Binding
    // follows the column list, portalId at 1 through expiry at 5, and null strings bind as SQL
    // NULL.
    this.__insertionAdapterOfTokenTable = new EntityInsertionAdapter<TokenTable>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `IAMOAuthTokens`(`portalId`,`token`,`refreshToken`,`scopes`,`expiry`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TokenTable value) {
        if (value.portalId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.portalId);
        }
        if (value.token == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.token);
        }
        if (value.refreshToken == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.refreshToken);
        }
        if (value.scopes == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.scopes);
        }
        stmt.bindLong(5, value.expiry);
      }
    };
    // Deletes by primary key, so only the row whose token equals the argument's token is removed.
    // The argument's other fields are ignored.
    this.__deletionAdapterOfTokenTable = new EntityDeletionOrUpdateAdapter<TokenTable>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `IAMOAuthTokens` WHERE `token` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TokenTable value) {
        if (value.token == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.token);
        }
      }
    };
    // Matches on portalId rather than the token key, so it rewrites every row of that portal.
    // refreshToken is left unchanged.
    this.__preparedStmtOfUpdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE IAMOAuthTokens SET token = ?, scopes = ?, expiry = ? WHERE portalId = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM IAMOAuthTokens WHERE portalId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(TokenTable tokenTable) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfTokenTable.insert(tokenTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(TokenTable tokenTable) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfTokenTable.handle(tokenTable);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(String portalId, String scopes, String token, long expiry) {
    // The shared statement is acquired before the transaction and released in finally after it
    // ends, so the next caller can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdate.acquire();
    __db.beginTransaction();
    try {
      // Binding order differs from the parameter order: token 1, scopes 2, expiry 3, portalId 4,
      // matching the UPDATE placeholders.
      int _argIndex = 1;
      if (token == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, token);
      }
      _argIndex = 2;
      if (scopes == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, scopes);
      }
      _argIndex = 3;
      _stmt.bindLong(_argIndex, expiry);
      _argIndex = 4;
      if (portalId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, portalId);
      }
      // Zero matching rows is not an error; nothing changes and the transaction still commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdate.release(_stmt);
    }
  }

  /**
   * A null portalId binds NULL, and portalId = NULL is never true in SQL, so null is returned.
   */
  @Override
  public TokenTable get(String portalId) {
    final String _sql = "SELECT * FROM IAMOAuthTokens WHERE portalId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (portalId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, portalId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfPortalId = _cursor.getColumnIndexOrThrow("portalId");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfRefreshToken = _cursor.getColumnIndexOrThrow("refreshToken");
      final int _cursorIndexOfScopes = _cursor.getColumnIndexOrThrow("scopes");
      final int _cursorIndexOfExpiry = _cursor.getColumnIndexOrThrow("expiry");
      final TokenTable _result;
      // Only the first row is mapped. With no ORDER BY, which row comes first is not fixed when
      // several share a portalId.
      if(_cursor.moveToFirst()) {
        _result = new TokenTable();
        _result.portalId = _cursor.getString(_cursorIndexOfPortalId);
        _result.token = _cursor.getString(_cursorIndexOfToken);
        _result.refreshToken = _cursor.getString(_cursorIndexOfRefreshToken);
        _result.scopes = _cursor.getString(_cursorIndexOfScopes);
        _result.expiry = _cursor.getLong(_cursorIndexOfExpiry);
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
