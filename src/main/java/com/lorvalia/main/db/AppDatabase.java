/*
 * Room database for six entity tables at schema version 4, shared as one lazily built instance per
 * process. getInstance builds it under a class lock with three chained migrations and a seed
 * callback. If the database file already exists it posts true to the created LiveData at once; on
 * a fresh install the seed callback posts it after seeding instead. Callers observe
 * getDatabaseCreated to learn when data is ready.
 */
package com.lorvalia.main.db;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;

import com.lorvalia.main.AppExecutors;
import com.lorvalia.main.db.converter.DateConverter;
import com.lorvalia.main.db.converter.HexStringConverter;
import com.lorvalia.main.db.dao.ComputerDeviceDao;
import com.lorvalia.main.db.dao.Fido2HistoryDao;
import com.lorvalia.main.db.dao.Fido2ServiceListDao;
import com.lorvalia.main.db.dao.PairedDeviceReportDao;
import com.lorvalia.main.db.dao.PaymentReportDao;
import com.lorvalia.main.db.dao.UnlockHistoryDao;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;
import com.lorvalia.main.db.entity.Fido2HistoryEntity;
import com.lorvalia.main.db.entity.Fido2ServiceListEntity;
import com.lorvalia.main.db.entity.PairedDeviceReportEntity;
import com.lorvalia.main.db.entity.PaymentReportEntity;
import com.lorvalia.main.db.entity.UnlockHistoryEntity;

import java.io.File;
import java.util.List;

@Database(
    entities = {
            ComputerDeviceEntity.class,
            UnlockHistoryEntity.class,
            PaymentReportEntity.class,
            PairedDeviceReportEntity.class,
            Fido2ServiceListEntity.class,
            Fido2HistoryEntity.class
    },
    version = 4
)
@TypeConverters({HexStringConverter.class, DateConverter.class})
public abstract class AppDatabase extends RoomDatabase {

    public abstract ComputerDeviceDao computerDeviceDao();
    public abstract UnlockHistoryDao unlockHistoryDao();
    public abstract PaymentReportDao paymentReportDao();
    public abstract PairedDeviceReportDao pairedDeviceReportDao();
    public abstract Fido2ServiceListDao fido2ServiceListDao();
    public abstract Fido2HistoryDao fido2RegHistoryDao();

    // markCreatedIfExists looks up the same name, so the builder and the existence check stay in
    // step.
    static final String DB_NAME = "computer-devices-db";

    // Volatile so the double-checked lock in getInstance lets other threads see a fully built
    // instance.
    private static volatile AppDatabase instance;

    // Each migration covers one version step, and Room chains them, so a version 1 file runs all
    // three in order to reach 4.
    private static final Migration migration1To2 = new MigrationV1ToV2(1, 2);
    private static final Migration migration2To3 = new MigrationV2ToV3(2, 3);
    private static final Migration migration3To4 = new MigrationV3ToV4(3, 4);

    private final MutableLiveData<Boolean> databaseCreatedLiveData = new MutableLiveData<>();

    private static AppDatabase buildDatabase(final Context context, final AppExecutors executors) {
        return Room.databaseBuilder(context, AppDatabase.class, DB_NAME)
                   .addMigrations(migration1To2, migration2To3, migration3To4)
                .addCallback(new SeedCallback(executors, context))
                .build();
    }

    // build() opens nothing, so on a fresh install the file is absent here and only the seed path
    // signals creation.
    private void markCreatedIfExists(Context context) {
        File dbFile = context.getDatabasePath(DB_NAME);
        boolean dbCreated = dbFile.exists();

        if(dbCreated) {
            notifyDatabaseCreated();
        }
    }

    // Blocks the calling thread for 4000 ms, and an interrupt just ends the wait early.
    static void waitBeforeSeed() {
        try {
            Thread.sleep(4000);
        } catch (InterruptedException e) {
        }
    }

    // One transaction, so either every entity is inserted or none are.
    static void insertDevices(final AppDatabase db, final List<ComputerDeviceEntity> entities) {
        db.runInTransaction(()->{
            db.computerDeviceDao().insertAll(entities);
        });
    }

    // postValue hands the value to the main thread, so this may be called from the disk-I/O
    // executor.
    final void notifyDatabaseCreated() {
        databaseCreatedLiveData.postValue(true);
    }

    public static AppDatabase getInstance(final Context context, final AppExecutors executors) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // Only the first caller's executors are kept, and arguments from later calls
                    // are ignored. The application context is held because the instance lives for
                    // the whole process.
                    instance = buildDatabase(context.getApplicationContext(), executors);
                    instance.markCreatedIfExists(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public LiveData<Boolean> getDatabaseCreated() {
        return databaseCreatedLiveData;
    }


}
