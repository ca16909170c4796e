/*
 * Binds a PairedDeviceReportEntity's id, user, OS, laptop fields and timestamp to an insert into
 * paired_device_reports, which Room prepares once and reuses for each entity.
 */
package com.lorvalia.main.db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorvalia.main.db.converter.DateConverter;
import com.lorvalia.main.db.entity.PairedDeviceReportEntity;

class PairedDeviceReportInsertAdapter extends EntityInsertionAdapter<PairedDeviceReportEntity> {
  PairedDeviceReportInsertAdapter(PairedDeviceReportDao_Impl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // nullif(?, 0) turns an id of 0 into NULL, so an entity with id 0 inserts NULL there, while id
    // 5 goes in as 5. OR REPLACE then deletes any existing row that conflicts on a unique
    // constraint before inserting.
    return "INSERT OR REPLACE INTO `paired_device_reports`(`id`,`user_id`,`os`,`laptop_id`,`laptop_model`,`laptop_manufacturer`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, PairedDeviceReportEntity entity) {
    statement.bindLong(1, entity.getId());
    if (entity.getUserId() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.getUserId());
    }
    if (entity.getOs() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.getOs());
    }
    if (entity.getLaptopId() == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, entity.getLaptopId());
    }
    if (entity.getLaptopModel() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.getLaptopModel());
    }
    if (entity.getLaptopManufacturer() == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.getLaptopManufacturer());
    }
    // The timestamp goes through DateConverter and binds as NULL when that returns null.
    final Long _tmp;
    _tmp = DateConverter.toTimestamp(entity.getTimestamp());
    if (_tmp == null) {
      statement.bindNull(7);
    } else {
      statement.bindLong(7, _tmp);
    }
  }

  final PairedDeviceReportDao_Impl dao;
}
