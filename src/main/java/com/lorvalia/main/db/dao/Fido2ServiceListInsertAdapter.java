/*
 * Writes Fido2ServiceListEntity objects into the fido2_service_list table for Room. It supplies
 * the INSERT OR REPLACE statement, and bind fills its three placeholders from the entity's appid,
 * name and icon in that order, binding SQL NULL for any value that is null.
 */
package com.lorvalia.main.db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorvalia.main.db.entity.Fido2ServiceListEntity;

/**
 * Inserts one fido2_service_list row per entity; a row with the same appid is replaced.
 */
class Fido2ServiceListInsertAdapter extends EntityInsertionAdapter<Fido2ServiceListEntity> {
  /**
   * The database goes to Room's base adapter, which compiles and reuses the statement from
   * createQuery.
   */
  Fido2ServiceListInsertAdapter(Fido2ServiceListDao_Impl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "INSERT OR REPLACE INTO `fido2_service_list`(`appid`,`name`,`icon`) VALUES (?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, Fido2ServiceListEntity entity) {
    // Placeholder indexes start at 1 and must follow the column order in createQuery: 1 appid, 2
    // name, 3 icon.
    if (entity.getAppId() == null) {
      statement.bindNull(1);
    } else {
      statement.bindString(1, entity.getAppId());
    }
    if (entity.getName() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.getName());
    }
    if (entity.getIcon() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.getIcon());
    }
  }

  final Fido2ServiceListDao_Impl dao;
}
