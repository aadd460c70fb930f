/*
 * Implements AppDatabase on Room. Its open helper's callbacks build the APPUSER and IAMOAuthTokens
 * tables at schema version 1, turn on foreign keys, and check the schema after migrations. Both
 * tables are registered with the invalidation tracker, and one shared instance of each DAO is
 * handed out. Room calls createOpenHelper when the database is built. The DAO getters use
 * double-checked locking on this, so concurrent callers receive the same instance.
 */
package com.zoho.accounts.clientframework.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so that a DAO assigned inside the synchronized block is seen fully constructed by
   * threads reading it without the lock. The same holds for _tokenDao.
   */
  private volatile PortalDao _portalDao;

  private volatile TokenDao _tokenDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version. The two hash strings are what RoomOpenHelper compares with the
    // value stored in room_master_table when an existing file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `APPUSER` (`portalId` TEXT NOT NULL, `CLIENT_ID` TEXT, `CLIENT_SECRET` TEXT, PRIMARY KEY(`portalId`))");
        // Keyed by token, not portalId, so several rows may share one portalId. With foreign keys
        // on, portalId must name an APPUSER row or be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `IAMOAuthTokens` (`portalId` TEXT, `token` TEXT NOT NULL, `refreshToken` TEXT, `scopes` TEXT, `expiry` INTEGER NOT NULL, PRIMARY KEY(`token`), FOREIGN KEY(`portalId`) REFERENCES `APPUSER`(`portalId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the schema identity so that a later open can tell whether the file matches this
        // class.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ccab24529cf65baf99cd255995e9f210\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `APPUSER`");
        _db.execSQL("DROP TABLE IF EXISTS `IAMOAuthTokens`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Rebuilds the expected columns, foreign keys and indexes of each table and compares them
      // with what TableInfo.read finds; any difference throws and names the table. Each column
      // entry gives type, NOT NULL and primary-key position; for example, token is TEXT, not null,
      // at position 1.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsAPPUSER = new HashMap<String, TableInfo.Column>(3);
        _columnsAPPUSER.put("portalId", new TableInfo.Column("portalId", "TEXT", true, 1));
        _columnsAPPUSER.put("CLIENT_ID", new TableInfo.Column("CLIENT_ID", "TEXT", false, 0));
        _columnsAPPUSER.put("CLIENT_SECRET", new TableInfo.Column("CLIENT_SECRET", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAPPUSER = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAPPUSER = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAPPUSER = new TableInfo("APPUSER", _columnsAPPUSER, _foreignKeysAPPUSER, _indicesAPPUSER);
        final TableInfo _existingAPPUSER = TableInfo.read(_db, "APPUSER");
        if (! _infoAPPUSER.equals(_existingAPPUSER)) {
          throw new IllegalStateException("Migration didn't properly handle APPUSER(com.zoho.accounts.clientframework.database.PortalUser).\n"
                  + " Expected:\n" + _infoAPPUSER + "\n"
                  + " Found:\n" + _existingAPPUSER);
        }
        final HashMap<String, TableInfo.Column> _columnsIAMOAuthTokens = new HashMap<String, TableInfo.Column>(5);
        _columnsIAMOAuthTokens.put("portalId", new TableInfo.Column("portalId", "TEXT", false, 0));
        _columnsIAMOAuthTokens.put("token", new TableInfo.Column("token", "TEXT", true, 1));
        _columnsIAMOAuthTokens.put("refreshToken", new TableInfo.Column("refreshToken", "TEXT", false, 0));
        _columnsIAMOAuthTokens.put("scopes", new TableInfo.Column("scopes", "TEXT", false, 0));
        _columnsIAMOAuthTokens.put("expiry", new TableInfo.Column("expiry", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIAMOAuthTokens = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysIAMOAuthTokens.add(new TableInfo.ForeignKey("APPUSER", "NO ACTION", "NO ACTION", Arrays.asList("portalId"), Arrays.asList("portalId")));
        final HashSet<TableInfo.Index> _indicesIAMOAuthTokens = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoIAMOAuthTokens = new TableInfo("IAMOAuthTokens", _columnsIAMOAuthTokens, _foreignKeysIAMOAuthTokens, _indicesIAMOAuthTokens);
        final TableInfo _existingIAMOAuthTokens = TableInfo.read(_db, "IAMOAuthTokens");
        if (! _infoIAMOAuthTokens.equals(_existingIAMOAuthTokens)) {
          throw new IllegalStateException("Migration didn't properly handle IAMOAuthTokens(com.zoho.accounts.clientframework.database.TokenTable).\n"
                  + " Expected:\n" + _infoIAMOAuthTokens + "\n"
                  + " Found:\n" + _existingIAMOAuthTokens);
        }
      }
    }, "ccab24529cf65baf99cd255995e9f210", "0dbb9d94d4a7ea48a0c6b7f12eb042a7");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both tables are listed, so writes to either one notify observers.
    return new InvalidationTracker(this, "APPUSER","IAMOAuthTokens");
  }

  /**
   * The unlocked read covers the common case. The second null check inside the lock stops two
   * threads from each creating a PortalDao_Impl.
   */
  @Override
  public PortalDao portalDao() {
    if (_portalDao != null) {
      return _portalDao;
    } else {
      synchronized(this) {
        if(_portalDao == null) {
          _portalDao = new PortalDao_Impl(this);
        }
        return _portalDao;
      }
    }
  }

  @Override
  public TokenDao tokenDao() {
    if (_tokenDao != null) {
      return _tokenDao;
    } else {
      synchronized(this) {
        if(_tokenDao == null) {
          _tokenDao = new TokenDao_Impl(this);
        }
        return _tokenDao;
      }
    }
  }
}
