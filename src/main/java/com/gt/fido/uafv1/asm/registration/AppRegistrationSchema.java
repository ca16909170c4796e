/*
 * Defines the SQLite table that maps an app ID and key ID to a Base64 key handle, along with its
 * column names and fixed cursor indexes for reading rows.
 */
package com.gt.fido.uafv1.asm.registration;

import android.database.sqlite.SQLiteDatabase;

public class AppRegistrationSchema {
    public static final String TABLE_NAME = "app_registration";
    public interface Columns {
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_APP_ID = "app_id";
        public static final String COLUMN_KEY_ID = "key_id";
        public static final String COLUMN_KEY_HANDLE = "key_handle";
    }

    /**
     * These indexes hold only for cursors projected with getColumnNames, whose order they mirror;
     * reordering either one breaks reads in AppRegistrationStore.
     */
    public interface ColumnIndex {
        public static final int ID_INDEX = 0;
        public static final int APP_ID_INDEX = 1;
        public static final int KEY_ID_INDEX = 2;
        public static final int KEY_HANDLE_INDEX = 3;
    }

    /**
     * IF NOT EXISTS makes a repeat call harmless; SQLite does not enforce the VARCHAR lengths, so
     * they only document expected sizes.
     */
    public static void createTable(SQLiteDatabase db) {

        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME)
                .append(" (").append(Columns.COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")

                .append(Columns.COLUMN_APP_ID).append(" VARCHAR(").append(200).append("), ")
                .append(Columns.COLUMN_KEY_ID).append(" VARCHAR(").append(50).append("), ")
                .append(Columns.COLUMN_KEY_HANDLE).append(" VARCHAR(").append(2000).append(") ")

                .append(")");
        db.execSQL(builder.toString());

    }

    /**
     * Does nothing, so a version bump keeps the existing table as it is.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static String[] getColumnNames() {
        return new String[] {
            Columns.COLUMN_ID,
            Columns.COLUMN_APP_ID,
            Columns.COLUMN_KEY_ID,
            Columns.COLUMN_KEY_HANDLE
        };
    }
}
