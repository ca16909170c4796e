/*
 * Deletes computer_devices rows by binding each entity's machine id into a parameterized DELETE.
 * The owning DAO passes in itself and the database, and the base adapter runs createQuery's
 * statement and calls bind for each entity it handles.
 */
package com.lorvalia.main.db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorvalia.main.db.entity.ComputerDeviceEntity;

class ComputerDeviceDeletionAdapter extends EntityDeletionOrUpdateAdapter<ComputerDeviceEntity> {
  final ComputerDeviceDao_Impl dao;

  ComputerDeviceDeletionAdapter(ComputerDeviceDao_Impl dao, RoomDatabase __db) {
    super(__db);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `computer_devices` WHERE `machine_id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, ComputerDeviceEntity value) {
    // A null machine id binds SQL NULL, and since machine_id = NULL is never true in SQL, such an
    // entity deletes nothing.
    if (value.getMachineId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getMachineId());
    }
  }
}
