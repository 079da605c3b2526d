/*
 * Room's implementation of MitaDb. createOpenHelper builds a RoomOpenHelper whose delegate
 * creates, validates and drops the single user_info table and fires the registered callbacks.
 * createInvalidationTracker watches that table, clearAllTables wipes it off the main thread, and
 * createUserDao builds the DAO at most once per database instance.
 */
package com.cysalix.mita.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * MitaDb for Room (found by Room as MitaDb + "_Impl"): schema version 1, the one table user_info
 * with the 15 columns UserDao_Impl binds.
 */
public final class MitaDb_Impl extends MitaDb {
  /**
   * Stored in room_master_table when the tables are created and compared with this value on each
   * open; a stored value that differs makes the open fail.
   */
  private static final String IDENTITY_HASH = "mita-user-info-v1";

  /**
   * Volatile, so the unsynchronised read in createUserDao sees a DAO that another thread has fully
   * published.
   */
  private volatile UserDao _userDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1; on a different stored version RoomOpenHelper
    // migrates, or with destructive fallback calls dropAllTables and then createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user_info` (`id` TEXT NOT NULL, `age` INTEGER NOT NULL, `gender` INTEGER NOT NULL, `identityStatus` INTEGER NOT NULL, `subscribeStatus` INTEGER NOT NULL, `token` TEXT, `avatar` TEXT, `birthday` TEXT, `cardNo` TEXT, `memo` TEXT, `memHash` TEXT, `mobile` TEXT, `nickName` TEXT, `posterImgUrl` TEXT, `realName` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The master table holds one row, keyed 42, with the identity hash; INSERT OR REPLACE
        // keeps it a single row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{IDENTITY_HASH});
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `user_info`");
        // mCallbacks is null when no callbacks were added to the builder, hence the check before
        // each loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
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
        // The database is stored before tracking starts, so the invalidation tracker works on this
        // open connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before a migration runs; this schema has no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 15 matches the column count; only id is the primary key (position 1), and the
        // five columns created NOT NULL are marked notNull.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(15);
        _columns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("age", new TableInfo.Column("age", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("identityStatus", new TableInfo.Column("identityStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("subscribeStatus", new TableInfo.Column("subscribeStatus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        for (String _text : new String[] {"token", "avatar", "birthday", "cardNo", "memo", "memHash", "mobile", "nickName", "posterImgUrl", "realName"}) {
          _columns.put(_text, new TableInfo.Column(_text, "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        final TableInfo _info = new TableInfo("user_info", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "user_info");
        // TableInfo equality compares columns, foreign keys and indices; on a mismatch the message
        // shows both the expected and the found table, and the open fails.
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "user_info(com.cysalix.mita.entity.UserInfo).\n Expected:\n" + _info + "\n Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // configuration.name is passed on as given; a null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so the only table tracked for changes is user_info.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "user_info");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless main-thread queries were allowed when the
    // database was built.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `user_info`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint writes the write-ahead log back into the database file; VACUUM cannot
      // run inside a transaction, so it runs only when none is open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UserDao createUserDao() {
    // Fast path without a lock; the synchronized block below ensures that only one UserDao_Impl is
    // ever created.
    if (_userDao != null) {
      return _userDao;
    }
    synchronized (this) {
      if (_userDao == null) {
        _userDao = new UserDao_Impl(this);
      }
      return _userDao;
    }
  }
}
