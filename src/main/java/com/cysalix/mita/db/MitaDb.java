package com.cysalix.mita.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.cysalix.mita.entity.UserInfo;

/**
 * 数据库的使用
 * 1.定义实体类 @Entity
 * 2.编写数据库操作类 @Dao
 * 3.定义数据库 @Database
 * 4.通过 Room.databaseBuilder 获取数据库
 */
@Database(entities = {UserInfo.class}, version = 1, exportSchema = false)
public abstract class MitaDb extends RoomDatabase{

    // Room implements this; UserInfo is the only entity, schema version 1.
    public abstract UserDao createUserDao();
}
