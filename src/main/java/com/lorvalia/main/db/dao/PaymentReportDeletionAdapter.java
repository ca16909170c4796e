/*
 * Deletes a PaymentReportEntity by primary key: only the entity's id is bound into the single
 * placeholder, so no other field affects which row goes, and an id with no matching row deletes
 * nothing.
 */
package com.lorvalia.main.db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorvalia.main.db.entity.PaymentReportEntity;

class PaymentReportDeletionAdapter extends EntityDeletionOrUpdateAdapter<PaymentReportEntity> {
  final PaymentReportDao_Impl dao;

  PaymentReportDeletionAdapter(PaymentReportDao_Impl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `payment_reports` WHERE `id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, PaymentReportEntity value) {
    stmt.bindLong(1, value.getId());
  }
}
