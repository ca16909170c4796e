/*
 * Loads at most one computer_devices row through a prepared Room query and publishes it as a
 * ComputerDeviceEntity, or null when the query returns no rows. The first compute, run on the
 * executor passed to ComputableLiveData, registers a ComputerDeviceObserver with the invalidation
 * tracker. Any write to computer_devices then makes the observer call invalidate(), which queues
 * another compute and re-emits the current row. The pooled query is released only when this object
 * is finalized.
 */
package com.lorvalia.main.db.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import com.lorvalia.main.db.converter.DateConverter;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;

import java.util.concurrent.Executor;

class ComputerDeviceLiveData extends ComputableLiveData<ComputerDeviceEntity> {
  ComputerDeviceLiveData(ComputerDeviceDao_Impl dao, Executor executor, RoomSQLiteQuery query) {
    super(executor);
    this.dao = dao;
    this.query = query;
  }

  @Override
  protected ComputerDeviceEntity compute() {
    // Done once and from compute, so registration happens on the background executor. Keeping the
    // observer in a field matters because the tracker references it only weakly.
    if (observer == null) {
      observer = new ComputerDeviceObserver(this, "computer_devices");
      ComputerDeviceLiveData.this.dao.database.getInvalidationTracker().addWeakObserver(observer);
    }
    // If a result column is missing, getColumnIndexOrThrow throws before any row is read.
    final Cursor _cursor = ComputerDeviceLiveData.this.dao.database.query(query);
    try {
      final int _cursorIndexOfMachineId = _cursor.getColumnIndexOrThrow("machine_id");
      final int _cursorIndexOfHardwareId = _cursor.getColumnIndexOrThrow("hardware_id");
      final int _cursorIndexOfDomainName = _cursor.getColumnIndexOrThrow("domain_name");
      final int _cursorIndexOfAccountName = _cursor.getColumnIndexOrThrow("account_name");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("user_name");
      final int _cursorIndexOfManufacturer = _cursor.getColumnIndexOrThrow("manufacturer");
      final int _cursorIndexOfModelName = _cursor.getColumnIndexOrThrow("model_name");
      final int _cursorIndexOfPlatform = _cursor.getColumnIndexOrThrow("platform");
      final int _cursorIndexOfUnlockMode = _cursor.getColumnIndexOrThrow("unlock_mode");
      final int _cursorIndexOfRegisteredTime = _cursor.getColumnIndexOrThrow("registered_time");
      final int _cursorIndexOfFirstUnlockTime = _cursor.getColumnIndexOrThrow("first_unlock_time");
      final int _cursorIndexOfLastActiveTime = _cursor.getColumnIndexOrThrow("last_active_time");
      final ComputerDeviceEntity _result;
      // Only the first row is used; if the query matches three rows, the other two are ignored.
      if(_cursor.moveToFirst()) {
        _result = new ComputerDeviceEntity();
        final String _tmpMachineId;
        _tmpMachineId = _cursor.getString(_cursorIndexOfMachineId);
        _result.setMachineId(_tmpMachineId);
        final String _tmpHardwareId;
        _tmpHardwareId = _cursor.getString(_cursorIndexOfHardwareId);
        _result.setHardwareId(_tmpHardwareId);
        final String _tmpDomainName;
        _tmpDomainName = _cursor.getString(_cursorIndexOfDomainName);
        _result.setDomainName(_tmpDomainName);
        final String _tmpAccountName;
        _tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
        _result.setAccountName(_tmpAccountName);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _result.setUserName(_tmpUserName);
        final String _tmpManufacturer;
        _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
        _result.setManufacturer(_tmpManufacturer);
        final String _tmpModelName;
        _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
        _result.setModelName(_tmpModelName);
        // A NULL platform or unlock_mode is read by getInt without a check, unlike the time
        // columns.
        final int _tmpPlatform;
        _tmpPlatform = _cursor.getInt(_cursorIndexOfPlatform);
        _result.setPlatform(_tmpPlatform);
        final int _tmpUnlockMode;
        _tmpUnlockMode = _cursor.getInt(_cursorIndexOfUnlockMode);
        _result.setUnlockMode(_tmpUnlockMode);
        // The NULL check hands DateConverter a null instead of the 0 that getLong would return for
        // a NULL column.
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfRegisteredTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfRegisteredTime);
        }
        _result.setRegisteredTime(DateConverter.toDate(_tmp));
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFirstUnlockTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfFirstUnlockTime);
        }
        _result.setFirstUnlockTime(DateConverter.toDate(_tmp_1));
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLastActiveTime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLastActiveTime);
        }
        _result.setLastActiveTime(DateConverter.toDate(_tmp_2));
      } else {
        // No rows means observers receive null, so callers must handle an absent device.
        _result = null;
      }
      return _result;
    } finally {
      // Closing in finally frees the cursor even if mapping throws partway.
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    // Returns the query to Room's pool. This happens at finalization, after which no compute can
    // reach the query.
    query.release();
  }

  final ComputerDeviceDao_Impl dao;

  final RoomSQLiteQuery query;

  private InvalidationTracker.Observer observer;
}
