/*
 * Upgrades schema 2 to 3 by adding a nullable INTEGER timestamp to both report tables. Existing
 * rows read NULL.
 */
package com.lorvalia.main.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class MigrationV2ToV3 extends Migration {

    MigrationV2ToV3(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        database.execSQL("ALTER TABLE payment_reports Add COLUMN timestamp INTEGER");
        database.execSQL("ALTER TABLE paired_device_reports Add COLUMN timestamp INTEGER");
    }


}
