/*
 * Drives the repository through a device's life on a Robolectric app. It waits for the empty list
 * of a fresh database, then inserts a device, updates it, adds an unlock history row and deletes
 * the device, checking each step through the LiveData lists. Writes go through onDisk so they run
 * off the main thread. await keeps a LiveData observed and idles the main looper until its value
 * matches the given condition.
 */
package com.lorvalia.main;

import static com.lorvalia.main.DbTestSupport.await;
import static com.lorvalia.main.DbTestSupport.onDisk;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.lorvalia.main.db.AppDatabase;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;
import com.lorvalia.main.db.entity.UnlockHistoryEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {

    @After
    public void tearDown() throws Exception {
        // Closes the database and clears the repository and database singletons, so the next test
        // opens its own.
        DbTestSupport.reset();
    }

    @Test
    public void deviceIsInsertedUpdatedListedLiveAndDeletedWithItsUnlockHistory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DataRepository repository = DataRepository.getInstance(AppDatabase.getInstance(context, new AppExecutors()));

        // A fresh install: the (empty) list is passed on once the first-create seeding is done.
        await(repository.loadComputerDevices(), list -> list != null && list.isEmpty());

        ComputerDeviceEntity device = new ComputerDeviceEntity("machine-1", "CORP", "alice", 1, 2);
        onDisk(() -> { repository.insertComputerDevice(device); return null; });
        List<ComputerDeviceEntity> listed = await(repository.loadComputerDevices(), list -> list.size() == 1);
        assertEquals("alice", listed.get(0).getUserName());

        // The change is checked on a freshly loaded list, waiting until its first row reports mode
        // 1.
        device.setUnlockMode(1);
        onDisk(() -> { repository.updateComputerDevices(device); return null; });
        await(repository.loadComputerDevices(), list -> list.get(0).getUnlockMode() == 1);

        onDisk(() -> { repository.insertUnlockHistory(new UnlockHistoryEntity("machine-1", true, new Date())); return null; });
        // This one LiveData is kept and awaited again after the delete, so removing the device
        // must also empty this history list.
        LiveData<List<UnlockHistoryEntity>> histories = repository.loadUnlockHistories("machine-1");
        await(histories, list -> list != null && list.size() == 1);

        onDisk(() -> { repository.deleteComputerDevices(device); return null; });
        await(repository.loadComputerDevices(), List::isEmpty);
        await(histories, List::isEmpty);
    }
}
