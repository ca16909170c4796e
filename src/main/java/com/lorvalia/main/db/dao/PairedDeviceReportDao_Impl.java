/*
 * Implements PairedDeviceReportDao over a RoomDatabase. Writes and deletes go through two entity
 * adapters inside a transaction, and reads select from paired_device_reports, either every row or
 * the rows matching one user_id. Synchronous reads map each cursor row into a
 * PairedDeviceReportEntity on the calling thread. The LiveData variants give the prepared
 * statement and the database's query executor to helper classes and return their LiveData.
 * Timestamps are read as nullable longs and converted by DateConverter.
 */
package com.lorvalia.main.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.lorvalia.main.db.converter.DateConverter;
import com.lorvalia.main.db.entity.PairedDeviceReportEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class PairedDeviceReportDao_Impl implements PairedDeviceReportDao {
  /**
   * The database that every transaction and query runs against; the adapters and LiveData helpers
   * also receive this DAO.
   */
  final RoomDatabase __db;

  /**
   * Builds and binds the INSERT for each report; it is created once in the constructor and reused
   * by both insertAll overloads.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPairedDeviceReportEntity;

  /**
   * Builds and binds the DELETE for each report; it is shared by both deleteAll overloads.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPairedDeviceReportEntity;

  public PairedDeviceReportDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPairedDeviceReportEntity = new PairedDeviceReportInsertAdapter(this, __db);
    this.__deletionAdapterOfPairedDeviceReportEntity = new PairedDeviceReportDeleteAdapter(this, __db);
  }

  /**
   * Runs all deletes in one transaction. If any delete throws, setTransactionSuccessful is skipped
   * and endTransaction rolls back every deletion. An empty list deletes nothing.
   */
  @Override
  public void deleteAll(List<PairedDeviceReportEntity> reports) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPairedDeviceReportEntity.handleMultiple(reports);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Varargs form of the same transactional delete; a call with no arguments passes an empty array.
   */
  @Override
  public void deleteAll(PairedDeviceReportEntity... reports) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfPairedDeviceReportEntity.handleMultiple(reports);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts the whole list atomically, so a failure on any element also rolls back the earlier
   * ones.
   */
  @Override
  public void insertAll(List<PairedDeviceReportEntity> reports) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPairedDeviceReportEntity.insert(reports);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(PairedDeviceReportEntity... reports) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfPairedDeviceReportEntity.insert(reports);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns at once and runs no query itself. The acquired statement goes to
   * PairedDeviceReportQueryLiveData along with the query executor, so this method does not release
   * it.
   */
  @Override
  public LiveData<List<PairedDeviceReportEntity>> loadAll() {
    final String _sql = "SELECT * FROM paired_device_reports";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new PairedDeviceReportQueryLiveData(this, __db.getQueryExecutor(), _statement)
        .getLiveData();
  }

  /**
   * Blocks the calling thread until every row has been read and mapped.
   */
  @Override
  public List<PairedDeviceReportEntity> loadAllSync() {
    final String _sql = "SELECT * FROM paired_device_reports";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column position is resolved by name once, before the loop; a missing column throws
      // IllegalArgumentException instead of reading the wrong position.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfOs = _cursor.getColumnIndexOrThrow("os");
      final int _cursorIndexOfLaptopId = _cursor.getColumnIndexOrThrow("laptop_id");
      final int _cursorIndexOfLaptopModel = _cursor.getColumnIndexOrThrow("laptop_model");
      final int _cursorIndexOfLaptopManufacturer = _cursor.getColumnIndexOrThrow("laptop_manufacturer");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      // The list is presized to the row count, so 5 rows give capacity 5 and adding never regrows
      // it.
      final List<PairedDeviceReportEntity> _result = new ArrayList<PairedDeviceReportEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PairedDeviceReportEntity _item = new PairedDeviceReportEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpUserId;
        // String columns come back as null for SQL NULL and are set as-is.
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
        final Date _tmpTimestamp;
        final Long _tmp;
        // The isNull check keeps a NULL timestamp as a null Long instead of whatever getLong would
        // return, so DateConverter.toDate receives null for a missing value.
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
      // The cursor is closed and the statement released even when mapping throws. Release returns
      // the statement to Room's shared pool, so it must not be used afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<PairedDeviceReportEntity>> loadPairedDeviceReports(String userId) {
    final String _sql = "SELECT * FROM paired_device_reports WHERE user_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId binds SQL NULL, and user_id = NULL is never true, so the query returns no rows
    // rather than the rows whose user_id is null.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Uses a different LiveData helper from loadAll and passes it the bound statement.
    return new PairedDeviceReportQueryLiveDataAlt(this, __db.getQueryExecutor(), _statement).getLiveData();
  }

  /**
   * Same filter as loadPairedDeviceReports but run synchronously, with the same null rule and the
   * same row mapping as loadAllSync.
   */
  @Override
  public List<PairedDeviceReportEntity> loadPairedDeviceReportsSync(String userId) {
    final String _sql = "SELECT * FROM paired_device_reports WHERE user_id = ?";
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
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final List<PairedDeviceReportEntity> _result = new ArrayList<PairedDeviceReportEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PairedDeviceReportEntity _item = new PairedDeviceReportEntity();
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
