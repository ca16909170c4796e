/*
 * Writes a PaymentReportEntity into payment_reports with INSERT OR REPLACE, binding thirteen
 * values in the same order as the column list in the query. Nullable object fields become SQL NULL
 * when null, the two primitive fields are bound directly, and the Date timestamp is first turned
 * into a Long by DateConverter.
 */
package com.lorvalia.main.db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorvalia.main.db.converter.DateConverter;
import com.lorvalia.main.db.entity.PaymentReportEntity;

class PaymentReportInsertionAdapter extends EntityInsertionAdapter<PaymentReportEntity> {
  final PaymentReportDao_Impl dao;

  PaymentReportInsertionAdapter(PaymentReportDao_Impl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // nullif(?, 0) turns an id of 0 into NULL, while a nonzero id that already exists makes
    // REPLACE overwrite that row; for example id 0 is written as NULL and id 5 replaces row 5.
    return "INSERT OR REPLACE INTO `payment_reports`(`id`,`user_id`,`os`,`laptop_id`,`laptop_model`,`laptop_manufacturer`,`purchase_token`,`subscription_type`,`subscription_price`,`currency`,`order_no`,`subscription_id`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, PaymentReportEntity value) {
    // Slot numbers start at 1 and must follow the column order in createQuery; the id is bound as
    // is and the query handles zero.
    stmt.bindLong(1, value.getId());
    if (value.getUserId() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getUserId());
    }
    if (value.getOs() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getOs());
    }
    if (value.getLaptopId() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getLaptopId());
    }
    if (value.getLaptopModel() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getLaptopModel());
    }
    if (value.getLaptopManufacturer() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindString(6, value.getLaptopManufacturer());
    }
    if (value.getPurchaseToken() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getPurchaseToken());
    }
    // Type and price are primitives, so they cannot be null and need no check.
    stmt.bindLong(8, value.getSubscriptionType());
    stmt.bindDouble(9, value.getSubscriptionPrice());
    if (value.getCurrency() == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, value.getCurrency());
    }
    if (value.getOrderNo() == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, value.getOrderNo());
    }
    if (value.getSubscriptionId() == null) {
      stmt.bindNull(12);
    } else {
      stmt.bindString(12, value.getSubscriptionId());
    }
    final Long _tmp;
    // Whatever the converter returns as null is stored as NULL, matching how the reading side maps
    // a NULL timestamp back.
    _tmp = DateConverter.toTimestamp(value.getTimestamp());
    if (_tmp == null) {
      stmt.bindNull(13);
    } else {
      stmt.bindLong(13, _tmp);
    }
  }
}
