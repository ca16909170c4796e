/*
 * Deletes a PairedDeviceReportEntity from paired_device_reports by its id, which bind places in
 * the single placeholder of the prepared DELETE.
 */
package com.lorvalia.main.db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorvalia.main.db.entity.PairedDeviceReportEntity;

class PairedDeviceReportDeleteAdapter extends EntityDeletionOrUpdateAdapter<PairedDeviceReportEntity> {
  PairedDeviceReportDeleteAdapter(PairedDeviceReportDao_Impl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `paired_device_reports` WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement statement, PairedDeviceReportEntity entity) {
    // Only the id is bound; an id with no matching row deletes nothing.
    statement.bindLong(1, entity.getId());
  }

  final PairedDeviceReportDao_Impl dao;
}
