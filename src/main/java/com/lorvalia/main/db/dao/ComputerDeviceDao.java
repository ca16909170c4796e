/*
 * Declares the Room queries for the computer_devices table: whole-table and by-machine_id reads in
 * blocking and LiveData forms, lookups of the earliest registered and earliest first-unlocked
 * device, and batch delete, update and insert.
 */
package com.lorvalia.main.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.lorvalia.main.db.entity.ComputerDeviceEntity;

import java.util.List;

import static androidx.room.OnConflictStrategy.REPLACE;

@Dao
public interface ComputerDeviceDao {
    @Query("SELECT * FROM computer_devices")
    List<ComputerDeviceEntity> loadAllSync();

    @Query("SELECT * FROM computer_devices")
    LiveData<List<ComputerDeviceEntity>> loadAll();

    @Query("SELECT * FROM computer_devices WHERE machine_id = :machineID")
    LiveData<ComputerDeviceEntity> loadComputerDevice(String machineID);

    @Query("SELECT * FROM computer_devices WHERE machine_id = :machineID")
    ComputerDeviceEntity loadComputerDeviceSync(String machineID);

    /**
     * Both ordered lookups skip rows whose sort column is NULL and return at most one row, the one
     * with the smallest time.
     */
    @Query("SELECT * FROM computer_devices WHERE registered_time is NOT NULL ORDER BY registered_time ASC LIMIT 1")
    ComputerDeviceEntity loadFirstPairedComputerDeviceSync();

    @Query("SELECT * FROM computer_devices WHERE first_unlock_time is NOT NULL ORDER BY first_unlock_time ASC LIMIT 1")
    ComputerDeviceEntity loadFirstUnlockedComputerDeviceSync();

    @Delete
    void deleteAll(ComputerDeviceEntity... devices);

    @Delete
    void deleteAll(List<ComputerDeviceEntity> devices);

    @Update
    void updateAll(ComputerDeviceEntity... devices);

    @Update
    void updateAll(List<ComputerDeviceEntity> devices);

    /**
     * With REPLACE, an inserted row that breaks a uniqueness constraint replaces the existing row
     * instead of failing.
     */
    @Insert(onConflict = REPLACE)
    void insertAll(ComputerDeviceEntity... devices);

    @Insert(onConflict = REPLACE)
    void insertAll(List<ComputerDeviceEntity> devices);
}
