/*
 * Declares reads of the fido2_service_list table: all rows sorted by name, or the first row for
 * one app id. It also declares an insert that replaces any row with a conflicting key.
 */
package com.lorvalia.main.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.lorvalia.main.db.entity.Fido2ServiceListEntity;

import java.util.List;

@Dao
public interface Fido2ServiceListDao {

    @Query("SELECT * FROM fido2_service_list ORDER BY name")
    List<Fido2ServiceListEntity> loadAll();

    @Query("SELECT * FROM fido2_service_list WHERE appId = :appid LIMIT 1")
    Fido2ServiceListEntity getEntityByAppId(String appid);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Fido2ServiceListEntity entity);

}
