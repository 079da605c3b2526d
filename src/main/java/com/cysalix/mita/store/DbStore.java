/*
 * Creates the Room database named mita in init and hands it out through getDb, which returns null
 * until init has run.
 */
package com.cysalix.mita.store;

import android.content.Context;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.cysalix.mita.db.MitaDb;

public class DbStore {

    private static MitaDb sMitaDb;
    /**
     * Schema change from version 1 to 2 that adds vipFirstFlag to user_info, with existing rows
     * defaulting to 0.
     */
    private static Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE user_info ADD COLUMN vipFirstFlag INTEGER DEFAULT 0");
        }
    };
    public static void init(Context context) {
        sMitaDb = Room.databaseBuilder(context, MitaDb.class, "mita").build();
    }

    public static MitaDb getDb() {
        return sMitaDb;
    }
}
