/*
 * Binds a ComputerDeviceEntity to a reusable UPDATE statement that overwrites every column of the
 * computer_devices row whose machine_id matches the entity's. Room's EntityDeletionOrUpdateAdapter
 * prepares the SQL from createQuery and calls bind once per entity before executing.
 */
package com.lorvalia.main.db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorvalia.main.db.converter.DateConverter;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;

class ComputerDeviceUpdateAdapter extends EntityDeletionOrUpdateAdapter<ComputerDeviceEntity> {
  ComputerDeviceUpdateAdapter(ComputerDeviceDao_Impl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // OR ABORT makes a constraint violation fail this statement and undo its change. Placeholders
    // 1 to 12 set the columns in the listed order, and 13 selects the row.
    return "UPDATE OR ABORT `computer_devices` SET `machine_id` = ?,`hardware_id` = ?,`domain_name` = ?,`account_name` = ?,`user_name` = ?,`manufacturer` = ?,`model_name` = ?,`platform` = ?,`unlock_mode` = ?,`registered_time` = ?,`first_unlock_time` = ?,`last_active_time` = ? WHERE `machine_id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, ComputerDeviceEntity entity) {
    // Each string column binds NULL explicitly, because bindString does not accept a null value.
    if (entity.getMachineId() == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.getMachineId());
    }
    if (entity.getHardwareId() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.getHardwareId());
    }
    if (entity.getDomainName() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.getDomainName());
    }
    if (entity.getAccountName() == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.getAccountName());
    }
    if (entity.getUserName() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.getUserName());
    }
    if (entity.getManufacturer() == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.getManufacturer());
    }
    if (entity.getModelName() == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, entity.getModelName());
    }
    // Both int fields widen to long and are never bound as NULL.
    statement.bindLong(8, entity.getPlatform());
    statement.bindLong(9, entity.getUnlockMode());
    final Long _tmp;
    // Dates pass through DateConverter; a null result becomes a SQL NULL.
    _tmp = DateConverter.toTimestamp(entity.getRegisteredTime());
    if (_tmp == null) {
      statement.bindNull(10);
    } else {
      statement.bindLong(10, _tmp);
    }
    final Long _tmp_1;
    _tmp_1 = DateConverter.toTimestamp(entity.getFirstUnlockTime());
    if (_tmp_1 == null) {
      statement.bindNull(11);
    } else {
      statement.bindLong(11, _tmp_1);
    }
    final Long _tmp_2;
    _tmp_2 = DateConverter.toTimestamp(entity.getLastActiveTime());
    if (_tmp_2 == null) {
      statement.bindNull(12);
    } else {
      statement.bindLong(12, _tmp_2);
    }
    // The machine id is bound a second time as the WHERE key. An entity with machineId "m1" writes
    // "m1" over itself and updates only that row. A null machineId makes the WHERE compare with
    // NULL, which matches no row.
    if (entity.getMachineId() == null) {
      statement.bindNull(13);
    } else {
      statement.bindString(13, entity.getMachineId());
    }
  }

  final ComputerDeviceDao_Impl dao;
}
