/*
 * Writes a ComputerDeviceEntity into computer_devices by binding its twelve fields to the twelve
 * placeholders of an INSERT OR REPLACE, in the same order as the column list. Missing strings
 * become SQL NULL, the two numeric fields are bound directly, and the three date fields pass
 * through DateConverter.toTimestamp before binding.
 */
package com.lorvalia.main.db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorvalia.main.db.converter.DateConverter;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;

class ComputerDeviceInsertionAdapter extends EntityInsertionAdapter<ComputerDeviceEntity> {
  final ComputerDeviceDao_Impl dao;

  ComputerDeviceInsertionAdapter(ComputerDeviceDao_Impl dao, RoomDatabase __db) {
    super(__db);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // OR REPLACE removes any stored row that clashes on a unique or primary-key constraint and
    // then writes the new one, so saving a device again overwrites it instead of failing. The
    // column order here must match bind indexes 1 to 12 below.
    return "INSERT OR REPLACE INTO `computer_devices`(`machine_id`,`hardware_id`,`domain_name`,`account_name`,`user_name`,`manufacturer`,`model_name`,`platform`,`unlock_mode`,`registered_time`,`first_unlock_time`,`last_active_time`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, ComputerDeviceEntity value) {
    // Each string field follows this pattern: null binds SQL NULL at its index, otherwise the
    // string is bound.
    if (value.getMachineId() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getMachineId());
    }
    if (value.getHardwareId() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getHardwareId());
    }
    if (value.getDomainName() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getDomainName());
    }
    if (value.getAccountName() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getAccountName());
    }
    if (value.getUserName() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getUserName());
    }
    if (value.getManufacturer() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getManufacturer());
    }
    if (value.getModelName() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getModelName());
    }
    // Platform and unlock mode are bound with bindLong and have no null branch, unlike the string
    // fields.
    stmt.bindLong(8, value.getPlatform());
    stmt.bindLong(9, value.getUnlockMode());

    final Long _tmp;
    // A null from the converter binds SQL NULL in place of a timestamp; indexes 11 and 12 repeat
    // this pattern.
    _tmp = DateConverter.toTimestamp(value.getRegisteredTime());
    if (_tmp == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindLong(10, _tmp);
    }
    final Long _tmp_1;
    _tmp_1 = DateConverter.toTimestamp(value.getFirstUnlockTime());
    if (_tmp_1 == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindLong(11, _tmp_1);
    }
    final Long _tmp_2;
    _tmp_2 = DateConverter.toTimestamp(value.getLastActiveTime());
    if (_tmp_2 == null) {
      stmt.bindNull(12);
    } else {
      stmt.bindLong(12, _tmp_2);
    }
  }
}
