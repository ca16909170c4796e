/*
 * Declares the Room DAO for unlock_histories: inserts, single and batch deletes, and two reads of
 * one machine's history, with the LiveData read returning the newest first.
 */
package com.lorvalia.main.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.lorvalia.main.db.entity.UnlockHistoryEntity;

import java.util.List;

@Dao
public interface UnlockHistoryDao {
    /**
     * With no conflict strategy Room uses ABORT, so inserting a row whose primary key already
     * exists throws.
     */
    @Insert
    void insertAll(UnlockHistoryEntity... orders);

    @Delete
    void delete(UnlockHistoryEntity order);

    @Delete
    void deleteAll(List<UnlockHistoryEntity> histories);

    @Query("SELECT * FROM unlock_histories where machine_id = :machineID ORDER BY unlock_time DESC")
    LiveData<List<UnlockHistoryEntity>> loadUnlockHistories(String machineID);

    /**
     * This query has no ORDER BY, so row order is unspecified, unlike the LiveData query.
     */
    @Query("SELECT * FROM unlock_histories where machine_id = :machineID")
    List<UnlockHistoryEntity> loadUnlockHistoriesSync(String machineID);
}
