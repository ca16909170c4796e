/*
 * Declares the Room queries over the fido2_reg_history table. These cover inserts that fail on a
 * key conflict, newest-first listings by registration time (plain or paired with service-list
 * rows, observable or one-shot), lookups and auth-time updates by key id, and a bulk delete and
 * count.
 */
package com.lorvalia.main.db.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.lorvalia.main.db.entity.Fido2HistoryEntity;
import com.lorvalia.main.db.entity.Fido2HistoryJoinEntity;

import java.util.Date;
import java.util.List;

@Dao
public interface Fido2HistoryDao {
    /**
     * FAIL makes an insert with a duplicate key throw instead of replacing the stored row; the
     * returned long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.FAIL)
    long insert(Fido2HistoryEntity historyEntity);

    @Query("SELECT * FROM fido2_reg_history ORDER BY ts_reg DESC")
    LiveData<List<Fido2HistoryEntity>> loadAll();

    @Transaction
    @Query("SELECT * FROM fido2_reg_history ORDER BY ts_reg DESC")
    LiveData<List<Fido2HistoryJoinEntity>> loadHistoryWithService();

    @Transaction
    @Query("SELECT * FROM fido2_reg_history ORDER BY ts_reg DESC")
    List<Fido2HistoryJoinEntity> testHistoryWithService();

    @Query("SELECT * FROM fido2_reg_history WHERE keyId=:keyid")
    List<Fido2HistoryEntity> getInfoByKeyId(String keyid);

    @Query("UPDATE fido2_reg_history SET ts_auth=:ts WHERE keyId=:keyId")
    void update(String keyId, Date ts);

    @Query("DELETE FROM fido2_reg_history")
    int deleteAll();

    @Query("SELECT COUNT(*) FROM fido2_reg_history")
    int getCount();
}
