/*
 * Implements UserDao against the Room database passed to the constructor, one SQL statement per
 * operation. The constructor builds three adapters whose createQuery SQL and bind methods share
 * one column order, id through realName, so each parameter index lines up with a column.
 * insertUser, deleteUser and updateUser each wrap one adapter call in its own transaction. getUser
 * runs a fixed query for a single row and copies the cursor back into a UserInfo field by field.
 */
package com.cysalix.mita.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cysalix.mita.entity.UserInfo;

public final class UserDao_Impl implements UserDao {
  /**
   * Database that every adapter and query runs against; it also owns the transaction calls.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole UserInfo row; built once here and reused by every insertUser call.
   */
  private final EntityInsertionAdapter<UserInfo> __insertionAdapterOfUserInfo;

  /**
   * Matches rows by id only; used by deleteUser.
   */
  private final EntityDeletionOrUpdateAdapter<UserInfo> __deletionAdapterOfUserInfo;

  /**
   * Rewrites every column of the row found by id; used by updateUser.
   */
  private final EntityDeletionOrUpdateAdapter<UserInfo> __updateAdapterOfUserInfo;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserInfo = new EntityInsertionAdapter<UserInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a new row that conflicts with an existing one on a unique constraint
        // replaces it, so inserting the same user twice leaves one row rather than throwing.
        return "INSERT OR REPLACE INTO `user_info` (`id`,`age`,`gender`,`identityStatus`,`subscribeStatus`,`token`,`avatar`,`birthday`,`cardNo`,`memo`,`memHash`,`mobile`,`nickName`,`posterImgUrl`,`realName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfo value) {
        // Parameters are 1-based and follow the column list above; each string field is checked
        // for null and bound with bindNull instead of bindString.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        stmt.bindLong(2, value.age);
        stmt.bindLong(3, value.gender);
        stmt.bindLong(4, value.identityStatus);
        final int _tmp;
        // The flag is stored as an integer, 1 for true and 0 for false; getUser turns it back into
        // a boolean.
        _tmp = value.subscribeStatus ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.token == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.token);
        }
        if (value.avatar == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.avatar);
        }
        if (value.birthday == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.birthday);
        }
        if (value.cardNo == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.cardNo);
        }
        if (value.memo == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.memo);
        }
        if (value.memHash == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.memHash);
        }
        if (value.mobile == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.mobile);
        }
        if (value.nickName == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.nickName);
        }
        if (value.posterImgUrl == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.posterImgUrl);
        }
        if (value.realName == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.realName);
        }
      }
    };
    this.__deletionAdapterOfUserInfo = new EntityDeletionOrUpdateAdapter<UserInfo>(__db) {
      @Override
      public String createQuery() {
        // Only the id is matched. A UserInfo whose id is null binds NULL, and `id = NULL` is never
        // true in SQL, so such a call deletes nothing.
        return "DELETE FROM `user_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfo value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
      }
    };
    this.__updateAdapterOfUserInfo = new EntityDeletionOrUpdateAdapter<UserInfo>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: a constraint violation aborts the statement and the row is left unchanged.
        // Every column is rewritten, the id included.
        return "UPDATE OR ABORT `user_info` SET `id` = ?,`age` = ?,`gender` = ?,`identityStatus` = ?,`subscribeStatus` = ?,`token` = ?,`avatar` = ?,`birthday` = ?,`cardNo` = ?,`memo` = ?,`memHash` = ?,`mobile` = ?,`nickName` = ?,`posterImgUrl` = ?,`realName` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfo value) {
        // Parameters 1 to 15 carry the new values in the same order as the insert.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        stmt.bindLong(2, value.age);
        stmt.bindLong(3, value.gender);
        stmt.bindLong(4, value.identityStatus);
        final int _tmp;
        _tmp = value.subscribeStatus ? 1 : 0;
        stmt.bindLong(5, _tmp);
        if (value.token == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.token);
        }
        if (value.avatar == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.avatar);
        }
        if (value.birthday == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.birthday);
        }
        if (value.cardNo == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.cardNo);
        }
        if (value.memo == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.memo);
        }
        if (value.memHash == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.memHash);
        }
        if (value.mobile == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.mobile);
        }
        if (value.nickName == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.nickName);
        }
        if (value.posterImgUrl == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.posterImgUrl);
        }
        if (value.realName == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.realName);
        }
        // Parameter 16 fills the WHERE clause, so the row is found by the object's id and
        // rewritten with that same id.
        if (value.id == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.id);
        }
      }
    };
  }

  @Override
  public void insertUser(final UserInfo userInfo) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // endTransaction commits only if setTransactionSuccessful ran first; if insert throws, the
    // finally block ends the transaction without that mark and the write is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserInfo.insert(userInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteUser(final UserInfo userInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted, which is dropped here, so deleting a user with
      // no matching row raises no error.
      __deletionAdapterOfUserInfo.handle(userInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUser(final UserInfo userInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A user with no matching id changes zero rows; the count is dropped and no error is raised.
      __updateAdapterOfUserInfo.handle(userInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public UserInfo getUser() {
    // With limit 1, at most one row is read even if the table holds several users; there is no
    // ORDER BY, so which row comes back is not fixed.
    final String _sql = "SELECT `user_info`.`id` AS `id`, `user_info`.`age` AS `age`, `user_info`.`gender` AS `gender`, `user_info`.`identityStatus` AS `identityStatus`, `user_info`.`subscribeStatus` AS `subscribeStatus`, `user_info`.`token` AS `token`, `user_info`.`avatar` AS `avatar`, `user_info`.`birthday` AS `birthday`, `user_info`.`cardNo` AS `cardNo`, `user_info`.`memo` AS `memo`, `user_info`.`memHash` AS `memHash`, `user_info`.`mobile` AS `mobile`, `user_info`.`nickName` AS `nickName`, `user_info`.`posterImgUrl` AS `posterImgUrl`, `user_info`.`realName` AS `realName` FROM user_info limit 1";
    // Zero bind arguments, as the query has no placeholders. The statement comes from Room's pool
    // and is released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false: the cursor is not copied into memory first; null: no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by alias once, before any row is read; a missing column
      // throws here instead of filling the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfIdentityStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "identityStatus");
      final int _cursorIndexOfSubscribeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribeStatus");
      final int _cursorIndexOfToken = CursorUtil.getColumnIndexOrThrow(_cursor, "token");
      final int _cursorIndexOfAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "avatar");
      final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfCardNo = CursorUtil.getColumnIndexOrThrow(_cursor, "cardNo");
      final int _cursorIndexOfMemo = CursorUtil.getColumnIndexOrThrow(_cursor, "memo");
      final int _cursorIndexOfMemHash = CursorUtil.getColumnIndexOrThrow(_cursor, "memHash");
      final int _cursorIndexOfMobile = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile");
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
      final int _cursorIndexOfPosterImgUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "posterImgUrl");
      final int _cursorIndexOfRealName = CursorUtil.getColumnIndexOrThrow(_cursor, "realName");
      final UserInfo _result;
      // An empty table gives null, so callers must check the result before using it.
      if(_cursor.moveToFirst()) {
        _result = new UserInfo();
        _result.id = _cursor.getString(_cursorIndexOfId);
        _result.age = _cursor.getInt(_cursorIndexOfAge);
        _result.gender = _cursor.getInt(_cursorIndexOfGender);
        _result.identityStatus = _cursor.getInt(_cursorIndexOfIdentityStatus);
        final int _tmp;
        // Any nonzero stored value reads as true: 1 gives true and 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfSubscribeStatus);
        _result.subscribeStatus = _tmp != 0;
        _result.token = _cursor.getString(_cursorIndexOfToken);
        _result.avatar = _cursor.getString(_cursorIndexOfAvatar);
        _result.birthday = _cursor.getString(_cursorIndexOfBirthday);
        _result.cardNo = _cursor.getString(_cursorIndexOfCardNo);
        _result.memo = _cursor.getString(_cursorIndexOfMemo);
        _result.memHash = _cursor.getString(_cursorIndexOfMemHash);
        _result.mobile = _cursor.getString(_cursorIndexOfMobile);
        _result.nickName = _cursor.getString(_cursorIndexOfNickName);
        _result.posterImgUrl = _cursor.getString(_cursorIndexOfPosterImgUrl);
        _result.realName = _cursor.getString(_cursorIndexOfRealName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to the pool on every path, including when
      // a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
