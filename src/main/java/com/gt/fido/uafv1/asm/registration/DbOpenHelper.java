/*
 * Opens the app-registration SQLite database, creating its table on first use through
 * AppRegistrationSchema.
 */
package com.gt.fido.uafv1.asm.registration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbOpenHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "lorvalia_asm.db";

    private final String TAG = DbOpenHelper.class.getSimpleName();

    public DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Builds a new helper on each call and returns its writable database; the caller owns closing
     * it.
     */
    public static SQLiteDatabase open(Context context) {
        DbOpenHelper dbHelper = new DbOpenHelper(context);

        return dbHelper.getWritableDatabase();
    }

    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "DbOpenHelper.onCreate()-->creating tables");
        AppRegistrationSchema.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppRegistrationSchema.upgradeTable(db, oldVersion, newVersion);
    }
}
