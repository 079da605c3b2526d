/*
 * Declares the Room operations on the user_info table: insert, delete and update of one UserInfo,
 * and a read of a single row. UserDao_Impl carries out each call.
 */
package com.cysalix.mita.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.cysalix.mita.entity.UserInfo;

@Dao
public interface UserDao {

    /**
     * REPLACE: inserting a user whose row conflicts with an existing one overwrites that row
     * instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUser(UserInfo userInfo);

    @Delete
    void deleteUser(UserInfo userInfo);

    @Update
    void updateUser(UserInfo userInfo);

    /**
     * Each alias matches a UserInfo field name so the row maps back onto the object; limit 1
     * returns at most one user, or null when the table is empty.
     */
    @Query("SELECT user_info.id AS id, user_info.age AS age, user_info.gender AS gender, user_info.identityStatus AS identityStatus,"
            + " user_info.subscribeStatus AS subscribeStatus, user_info.token AS token,"
            + " user_info.avatar AS avatar, user_info.birthday AS birthday, user_info.cardNo AS cardNo,user_info.memo AS memo,user_info.memHash AS memHash,"
            + " user_info.mobile AS mobile,user_info.nickName AS nickName,user_info.posterImgUrl AS posterImgUrl,user_info.realName AS realName FROM user_info limit 1")
    UserInfo getUser();
}
