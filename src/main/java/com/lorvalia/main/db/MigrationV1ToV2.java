/*
 * Upgrades schema 1 to 2 by adding a first-unlock column to computer_devices and creating the
 * payment and paired-device report tables.
 */
package com.lorvalia.main.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class MigrationV1ToV2 extends Migration {

    MigrationV1ToV2(int startVersion, int endVersion) {
        super(startVersion, endVersion);
    }

    @Override
    public void migrate(@NonNull SupportSQLiteDatabase database) {
        // The column is nullable with no default, so existing rows read NULL.
        database.execSQL("ALTER TABLE computer_devices Add COLUMN first_unlock_time INTEGER");
        // This table has no timestamp column yet; the 2→3 step adds it. After every step has run,
        // the table must match what Room validates for its entity.
        database.execSQL("CREATE TABLE `payment_reports` (`id` INTEGER NOT NULL, `user_id` TEXT NOT NULL, `os` TEXT, " +
                "`laptop_id` TEXT, `laptop_model` TEXT, `laptop_manufacturer` TEXT, `purchase_token` TEXT, " +
                "`subscription_type` INTEGER NOT NULL, `subscription_price` REAL NOT NULL, `currency` TEXT, `order_no` TEXT, " +
                "`subscription_id` TEXT, PRIMARY KEY(`id`))");
        database.execSQL("CREATE TABLE `paired_device_reports` (`id` INTEGER NOT NULL, `user_id` TEXT NOT NULL, `os` TEXT, " +
                "`laptop_id` TEXT, `laptop_model` TEXT, `laptop_manufacturer` TEXT, PRIMARY KEY(`id`))");
    }


}
