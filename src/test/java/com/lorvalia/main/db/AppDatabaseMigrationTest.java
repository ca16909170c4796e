/*
 * Builds a version 1 database file by hand, then lets AppDatabase open it and checks that the file
 * ends at version 4 with the old device row intact. The tables are written with raw SQLite and the
 * version is set to 1, so opening the file through Room must upgrade it. The test then reads the
 * device back and writes to the payment report and FIDO2 service list tables, which the v1 file
 * does not have.
 */
package com.lorvalia.main.db;

import static com.lorvalia.main.DbTestSupport.await;
import static com.lorvalia.main.DbTestSupport.onDisk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorvalia.main.AppExecutors;
import com.lorvalia.main.DbTestSupport;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;
import com.lorvalia.main.db.entity.Fido2ServiceListEntity;
import com.lorvalia.main.db.entity.PaymentReportEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseMigrationTest {

    @After
    public void tearDown() throws Exception {
        DbTestSupport.reset();
    }

    @Test
    public void versionOneFileIsMigratedToFourAndKeepsItsDevices() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // MainApplication has already opened (and created) the database: start from a v1 file.
        DbTestSupport.reset();
        context.deleteDatabase(AppDatabase.DB_NAME);
        File file = context.getDatabasePath(AppDatabase.DB_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The v1 device table has no first unlock time column, and its unlock histories are
        // deleted along with their device.
        v1.execSQL("CREATE TABLE `computer_devices` (`machine_id` TEXT NOT NULL, `hardware_id` TEXT, `domain_name` TEXT, `account_name` TEXT, `user_name` TEXT, `manufacturer` TEXT, `model_name` TEXT, `platform` INTEGER NOT NULL, `unlock_mode` INTEGER NOT NULL, `registered_time` INTEGER, `last_active_time` INTEGER, PRIMARY KEY(`machine_id`))");
        v1.execSQL("CREATE TABLE `unlock_histories` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `machine_id` TEXT, `is_success` INTEGER NOT NULL, `unlock_time` INTEGER, FOREIGN KEY(`machine_id`) REFERENCES `computer_devices`(`machine_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        v1.execSQL("CREATE INDEX `index_unlock_histories_machine_id` ON `unlock_histories` (`machine_id`)");
        // This single row, with its ids and times left null, is the data the upgrade must keep.
        v1.execSQL("INSERT INTO computer_devices (machine_id, user_name, platform, unlock_mode) VALUES (?, ?, ?, ?)",
                new Object[]{"machine-1", "bob", 1, 1});
        v1.setVersion(1);
        v1.close();

        AppDatabase db = AppDatabase.getInstance(context, new AppExecutors());
        // Waits for the database-created flag to become TRUE before any query runs.
        await(db.getDatabaseCreated(), Boolean.TRUE::equals);

        ComputerDeviceEntity device = onDisk(() -> db.computerDeviceDao().loadComputerDeviceSync("machine-1"));
        assertEquals("bob", device.getUserName());
        // Null because the v1 row had no such column to carry over.
        assertNull(device.getFirstUnlockTime());
        onDisk(() -> {
            db.paymentReportDao().insertAll(new PaymentReportEntity("bob@example.com", "14", "machine-1", "M", "V",
                    "token", 1, 2.5, "USD", "order-1", "sub-1", new Date()));
            Fido2ServiceListEntity service = new Fido2ServiceListEntity();
            service.setAppId("https://app.example");
            db.fido2ServiceListDao().insert(service);
            return null;
        });
        assertEquals(1, (int) onDisk(() -> db.paymentReportDao().loadAllSync().size()));
        assertEquals(1, (int) onDisk(() -> db.fido2ServiceListDao().loadAll().size()));
        // The open file's version must have reached 4.
        assertEquals(4, (int) onDisk(() -> db.getOpenHelper().getReadableDatabase().getVersion()));
    }
}
