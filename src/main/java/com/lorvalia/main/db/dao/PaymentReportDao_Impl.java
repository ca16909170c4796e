/*
 * Implements PaymentReportDao on a RoomDatabase. Insert and delete calls wrap an entity adapter in
 * a transaction, so each batch commits or rolls back as a whole. Reads select from
 * payment_reports, either every row or the rows for one user_id. Sync reads map each cursor row
 * into a PaymentReportEntity by copying thirteen columns, including purchase, subscription and
 * currency data, and convert the timestamp from a nullable long with DateConverter. The LiveData
 * reads give the bound statement and the query executor to helper classes and return the LiveData
 * those helpers expose.
 */
package com.lorvalia.main.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.lorvalia.main.db.converter.DateConverter;
import com.lorvalia.main.db.entity.PaymentReportEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class PaymentReportDao_Impl implements PaymentReportDao {
  /**
   * The database that every transaction and query runs against; the adapters and helpers, which
   * are handed this DAO, can also reach it.
   */
  final RoomDatabase __db;

  /**
   * Insert statement builder, made once in the constructor and shared by both insertAll overloads.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPaymentReportEntity;

  /**
   * Delete statement builder, made once and shared by both deleteAll overloads.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPaymentReportEntity;

  public PaymentReportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPaymentReportEntity = new PaymentReportInsertionAdapter(this, __db);
    this.__deletionAdapterOfPaymentReportEntity = new PaymentReportDeletionAdapter(this, __db);
  }

  /**
   * Deletes every report in one transaction. An exception from any row skips
   * setTransactionSuccessful, so endTransaction rolls back all of them.
   */
  @Override
  public void deleteAll(List<PaymentReportEntity> paymentReports) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPaymentReportEntity.handleMultiple(paymentReports);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Varargs twin of the list delete, with the same all-or-nothing rule.
   */
  @Override
  public void deleteAll(PaymentReportEntity... paymentReports) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPaymentReportEntity.handleMultiple(paymentReports);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts the list atomically through the insertion adapter, so nothing from the batch stays if
   * any row fails.
   */
  @Override
  public void insertAll(List<PaymentReportEntity> paymentReports) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPaymentReportEntity.insert(paymentReports);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Varargs form of the transactional insert; a call with no arguments inserts nothing.
   */
  @Override
  public void insertAll(PaymentReportEntity... paymentReports) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPaymentReportEntity.insert(paymentReports);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns without querying. The statement and executor go to PaymentReportQueryLiveData, which
   * runs the SELECT later, so the statement is not released here.
   */
  @Override
  public LiveData<List<PaymentReportEntity>> loadAll() {
    final String _sql = "SELECT * FROM payment_reports";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new PaymentReportQueryLiveData(this, __db.getQueryExecutor(), _statement).getLiveData();
  }

  /**
   * Blocks the caller while it reads and maps every row of payment_reports.
   */
  @Override
  public List<PaymentReportEntity> loadAllSync() {
    final String _sql = "SELECT * FROM payment_reports";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs here, on the calling thread.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once; any missing column throws
      // IllegalArgumentException before a row is read.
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
      // Sized from the cursor's row count so the list never has to grow.
      final List<PaymentReportEntity> _result = new ArrayList<PaymentReportEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PaymentReportEntity _item = new PaymentReportEntity();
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
        // Subscription type is read with getInt and has no null branch, so it reaches the
        // primitive setter as a plain int.
        _tmpSubscriptionType = _cursor.getInt(_cursorIndexOfSubscriptionType);
        _item.setSubscriptionType(_tmpSubscriptionType);
        final double _tmpSubscriptionPrice;
        // The price is read as a double, again with no null branch.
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
        // Only the timestamp gets an isNull check. A NULL column becomes a null Long, so
        // DateConverter.toDate receives null rather than a number.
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
      // Runs even when mapping throws: the cursor is closed and the statement released back to
      // Room's pool, after which it must not be reused.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<PaymentReportEntity>> loadPaymentReports(String userId) {
    final String _sql = "SELECT * FROM payment_reports WHERE user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId binds SQL NULL. Since user_id = NULL is never true, the LiveData yields an
    // empty list, not the rows with a null user.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Passes the bound statement to PaymentReportLiveData, a different helper from the one loadAll
    // uses.
    return new PaymentReportLiveData(this, __db.getQueryExecutor(), _statement).getLiveData();
  }

  /**
   * Synchronous version of the per-user query, with the same null rule and the same column mapping
   * as loadAllSync.
   */
  @Override
  public List<PaymentReportEntity> loadPaymentReportsSync(String userId) {
    final String _sql = "SELECT * FROM payment_reports WHERE user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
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
      final List<PaymentReportEntity> _result = new ArrayList<PaymentReportEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PaymentReportEntity _item = new PaymentReportEntity();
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
        _tmpSubscriptionType = _cursor.getInt(_cursorIndexOfSubscriptionType);
        _item.setSubscriptionType(_tmpSubscriptionType);
        final double _tmpSubscriptionPrice;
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
      _cursor.close();
      _statement.release();
    }
  }
}
