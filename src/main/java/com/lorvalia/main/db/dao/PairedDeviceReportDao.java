/*
 * Declares Room access to paired_device_reports. It has inserts that replace rows with a
 * conflicting key, deletes of the given entities, and reads of all reports or of one user id's
 * reports. Each read comes as observable LiveData or as a plain synchronous list.
 */
package com.lorvalia.main.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lorvalia.main.db.entity.PairedDeviceReportEntity;

import java.util.List;

@Dao
public interface PairedDeviceReportDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(PairedDeviceReportEntity ...entity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<PairedDeviceReportEntity> entity);

    /**
     * Rows are matched to the given entities by primary key; an entity that is not in the table is
     * ignored.
     */
    @Delete
    void deleteAll(PairedDeviceReportEntity ...entity);

    @Delete
    void deleteAll(List<PairedDeviceReportEntity> entity);

    @Query("SELECT * FROM paired_device_reports")
    LiveData<List<PairedDeviceReportEntity>> loadAll();

    @Query("SELECT * FROM paired_device_reports")
    List<PairedDeviceReportEntity> loadAllSync();

    @Query("SELECT * FROM paired_device_reports WHERE user_id = :userId")
    LiveData<List<PairedDeviceReportEntity>> loadPairedDeviceReports(String userId);

    @Query("SELECT * FROM paired_device_reports WHERE user_id = :userId")
    List<PairedDeviceReportEntity> loadPairedDeviceReportsSync(String userId);
}
