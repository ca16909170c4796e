/*
 * Exposes the rows of a Room query over paired_device_reports as live data, rebuilding the full
 * list on the given executor whenever compute runs. The first compute registers a
 * PairedDeviceReportAltObserver weakly with the invalidation tracker; a change to the table makes
 * that observer call invalidate here, which leads to a fresh compute. Each row becomes a
 * PairedDeviceReportEntity, with the timestamp converted by DateConverter.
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

class PairedDeviceReportQueryLiveDataAlt extends ComputableLiveData<List<PairedDeviceReportEntity>> {
  /**
   * Kept in a field because the tracker references it weakly; without this reference the observer
   * could be collected and updates would stop.
   */
  private InvalidationTracker.Observer observer;

  final PairedDeviceReportDao_Impl dao;

  final RoomSQLiteQuery query;

  PairedDeviceReportQueryLiveDataAlt(PairedDeviceReportDao_Impl dao, Executor executor,
      RoomSQLiteQuery query) {
    super(executor);
    this.dao = dao;
    this.query = query;
  }

  @Override
  protected List<PairedDeviceReportEntity> compute() {
    // Registering only when the field is null keeps one observer per live data across repeated
    // computes.
    if (observer == null) {
      observer = new PairedDeviceReportAltObserver(this, "paired_device_reports");
      dao.__db.getInvalidationTracker().addWeakObserver(observer);
    }
    final Cursor _cursor = dao.__db.query(query);
    try {
      // Resolved once before the loop; a missing column makes getColumnIndexOrThrow throw before
      // any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
      final int _cursorIndexOfOs = _cursor.getColumnIndexOrThrow("os");
      final int _cursorIndexOfLaptopId = _cursor.getColumnIndexOrThrow("laptop_id");
      final int _cursorIndexOfLaptopModel = _cursor.getColumnIndexOrThrow("laptop_model");
      final int _cursorIndexOfLaptopManufacturer = _cursor.getColumnIndexOrThrow("laptop_manufacturer");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      // Capacity comes from the row count; zero rows give an empty list.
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
        // NULL is mapped to a null Long rather than a number, so the converter receives null when
        // no timestamp is stored.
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
      // The finally block closes the cursor on both the normal return and any exception in
      // mapping.
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    query.release();
  }
}
