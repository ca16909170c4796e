/*
 * Exposes the rows of a Room query over paired_device_reports as live data whose whole list is
 * rebuilt each time compute runs on the given executor. The first compute creates an observer for
 * that table and registers it weakly with the database's invalidation tracker. Each row is then
 * mapped column by column into a new PairedDeviceReportEntity, with the stored timestamp passed
 * through DateConverter into a Date.
 */
package com.lorvalia.main.db.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import com.lorvalia.main.db.converter.DateConverter;
import com.lorvalia.main.db.entity.PairedDeviceReportEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

class PairedDeviceReportQueryLiveData extends ComputableLiveData<List<PairedDeviceReportEntity>> {
  /**
   * Set on the first compute; the tracker holds observers only weakly, so this field is what keeps
   * the observer reachable while this live data exists.
   */
  private InvalidationTracker.Observer observer;

  final PairedDeviceReportDao_Impl dao;

  final RoomSQLiteQuery query;

  PairedDeviceReportQueryLiveData(PairedDeviceReportDao_Impl dao, Executor executor,
      RoomSQLiteQuery query) {
    super(executor);
    this.dao = dao;
    this.query = query;
  }

  @Override
  protected List<PairedDeviceReportEntity> compute() {
    // The null check makes registration happen once, so later computes do not add duplicate
    // observers for the same table.
    if (observer == null) {
      observer = new PairedDeviceReportObserver(this, "paired_device_reports");
      dao.__db.getInvalidationTracker().addWeakObserver(observer);
    }
    final Cursor _cursor = dao.__db.query(query);
    try {
      // Indexes are looked up once per query, not per row; getColumnIndexOrThrow throws
      // IllegalArgumentException if the result lacks any of these columns.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfOs = _cursor.getColumnIndexOrThrow("os");
      final int _cursorIndexOfLaptopId = _cursor.getColumnIndexOrThrow("laptop_id");
      final int _cursorIndexOfLaptopModel = _cursor.getColumnIndexOrThrow("laptop_model");
      final int _cursorIndexOfLaptopManufacturer = _cursor.getColumnIndexOrThrow("laptop_manufacturer");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      // Presized to the row count; a query with no rows returns an empty list, not null.
      final List<PairedDeviceReportEntity> _result = new ArrayList<PairedDeviceReportEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PairedDeviceReportEntity _item;
        _item = new PairedDeviceReportEntity();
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
        // A NULL column is kept as a null Long instead of being read as a number, so
        // DateConverter.toDate is handed null for a missing timestamp.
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
      // Closing in finally frees the cursor even when a column lookup or row mapping throws.
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    query.release();
  }
}
