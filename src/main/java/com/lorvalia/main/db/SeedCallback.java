/*
 * On first creation of the database file, queues a disk-I/O task. The task waits, inserts the
 * devices registered with the token into the singleton database, signals creation, and then clears
 * the token's account data.
 */
package com.lorvalia.main.db;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.lorvalia.main.AppExecutors;
import com.lorvalia.main.model.GTPkcs11Token;

import java.util.concurrent.Executor;

final class SeedCallback extends RoomDatabase.Callback {

    final AppExecutors executors;
    final Context context;

    SeedCallback(final AppExecutors executors, final Context context) {
        this.executors = executors;
        this.context = context;
    }


    @Override
    public void onCreate(@NonNull SupportSQLiteDatabase db) {
        super.onCreate(db);

        final Executor executor = this.executors.diskIO();
        final Context appContext = this.context;
        final AppExecutors exe = this.executors;

        // onCreate runs during the open itself, so the seeding is deferred to the executor rather
        // than done inline.
        executor.execute(()->{
            AppDatabase.waitBeforeSeed();
            AppDatabase appDb = AppDatabase.getInstance(appContext, exe);
            AppDatabase.insertDevices(appDb,
                    GTPkcs11Token.getInstance(appContext).getRegisteredDevices());
            appDb.notifyDatabaseCreated();
            // Runs only after the insert and signal succeed, so a failed insert leaves the token's
            // data in place.
            GTPkcs11Token.getInstance(appContext).deleteAllAccountInfoData();
        });
    }


}
