/*
 * Exposes the rows of a Room query over payment_reports as live data, rebuilding the complete list
 * whenever compute runs on the supplied executor. The first compute registers a
 * PaymentReportObserver weakly with the invalidation tracker; a change to payment_reports makes
 * that observer call invalidate here, which leads to another compute. Each row is read column by
 * column into a new PaymentReportEntity, the timestamp passing through DateConverter. The query is
 * shared by every compute and released only at garbage collection.
 */
package com.lorvalia.main.db.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import com.lorvalia.main.db.converter.DateConverter;
import com.lorvalia.main.db.entity.PaymentReportEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The list type matches what compute returns, so observers receive a fresh list after each
 * recomputation rather than changes made in place.
 */
class PaymentReportQueryLiveData extends ComputableLiveData<List<PaymentReportEntity>> {
  /**
   * Held here because the tracker keeps only a weak reference; dropping this field would let the
   * observer be collected and updates would stop.
   */
  private InvalidationTracker.Observer observer;

  final PaymentReportDao_Impl dao;

  final RoomSQLiteQuery query;

  PaymentReportQueryLiveData(PaymentReportDao_Impl dao, Executor executor,
      RoomSQLiteQuery query) {
    super(executor);
    this.dao = dao;
    this.query = query;
  }

  @Override
  protected List<PaymentReportEntity> compute() {
    // Registration happens once, on the first compute, so repeated computes do not stack observers
    // on the same table.
    if (observer == null) {
      observer = new PaymentReportObserver(this, "payment_reports");
      dao.__db.getInvalidationTracker().addWeakObserver(observer);
    }
    // The query runs on the executor given to the constructor, which is where ComputableLiveData
    // calls compute.
    final Cursor _cursor = dao.__db.query(query);
    try {
      // All thirteen indexes are resolved before the loop; if the query omits one of these
      // columns, getColumnIndexOrThrow throws and no list is produced.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfOs = _cursor.getColumnIndexOrThrow("os");
      final int _cursorIndexOfLaptopId = _cursor.getColumnIndexOrThrow("laptop_id");
      final int _cursorIndexOfLaptopModel = _cursor.getColumnIndexOrThrow("laptop_model");
      final int _cursorIndexOfLaptopManufacturer = _cursor.getColumnIndexOrThrow("laptop_manufacturer");
      final int _cursorIndexOfPurchaseToken = _cursor.getColumnIndexOrThrow("purchase_token");
      final int _cursorIndexOfSubscriptionType = _cursor.getColumnIndexOrThrow("subscription_type");
      final int _cursorIndexOfSubscriptionPrice = _cursor.getColumnIndexOrThrow("subscription_price");
      final int _cursorIndexOfCurrency = _cursor.getColumnIndexOrThrow("currency");
      final int _cursorIndexOfOrderNo = _cursor.getColumnIndexOrThrow("order_no");
      final int _cursorIndexOfSubscriptionId = _cursor.getColumnIndexOrThrow("subscription_id");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      // Sized from the row count; an empty table yields an empty list, never null.
      final List<PaymentReportEntity> _result = new ArrayList<PaymentReportEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PaymentReportEntity _item;
        _item = new PaymentReportEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpOs;
        _tmpOs = _cursor.getString(_cursorIndexOfOs);
        _item.setOs(_tmpOs);
        final String _tmpLaptopId;
        _tmpLaptopId = _cursor.getString(_cursorIndexOfLaptopId);
        _item.setLaptopId(_tmpLaptopId);
        final String _tmpLaptopModel;
        _tmpLaptopModel = _cursor.getString(_cursorIndexOfLaptopModel);
        _item.setLaptopModel(_tmpLaptopModel);
        final String _tmpLaptopManufacturer;
        _tmpLaptopManufacturer = _cursor.getString(_cursorIndexOfLaptopManufacturer);
        _item.setLaptopManufacturer(_tmpLaptopManufacturer);
        final String _tmpPurchaseToken;
        _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
        _item.setPurchaseToken(_tmpPurchaseToken);
        final int _tmpSubscriptionType;
        // Read as a plain int, so a NULL stored here comes back as whatever getInt returns for
        // NULL, not as null.
        _tmpSubscriptionType = _cursor.getInt(_cursorIndexOfSubscriptionType);
        _item.setSubscriptionType(_tmpSubscriptionType);
        final double _tmpSubscriptionPrice;
        // Same for the price, which is a primitive double with no null case.
        _tmpSubscriptionPrice = _cursor.getDouble(_cursorIndexOfSubscriptionPrice);
        _item.setSubscriptionPrice(_tmpSubscriptionPrice);
        final String _tmpCurrency;
        _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
        _item.setCurrency(_tmpCurrency);
        final String _tmpOrderNo;
        _tmpOrderNo = _cursor.getString(_cursorIndexOfOrderNo);
        _item.setOrderNo(_tmpOrderNo);
        final String _tmpSubscriptionId;
        _tmpSubscriptionId = _cursor.getString(_cursorIndexOfSubscriptionId);
        _item.setSubscriptionId(_tmpSubscriptionId);
        final Date _tmpTimestamp;
        final Long _tmp;
        // Only the timestamp keeps NULL as null, so DateConverter.toDate is given null for a
        // missing value instead of a number.
        if (_cursor.isNull(_cursorIndexOfTimestamp)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTimestamp);
        }
        _tmpTimestamp = DateConverter.toDate(_tmp);
        _item.setTimestamp(_tmpTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing in finally frees the cursor whether mapping succeeds or throws.
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    query.release();
  }
}
