/*
 * Runs a prepared Room query on the executor given to ComputableLiveData and turns every row of
 * computer_devices columns into a ComputerDeviceEntity, then publishes the list. On its first
 * compute it registers a ComputerDeviceListObserver on the database's invalidation tracker. A
 * write to computer_devices then calls invalidate(), which queues another compute, so observers
 * get a freshly read list. The query object lives as long as this LiveData and goes back to Room's
 * pool only when it is finalized.
 */
package com.lorvalia.main.db.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import com.lorvalia.main.db.converter.DateConverter;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

class ComputerDeviceListLiveData extends ComputableLiveData<List<ComputerDeviceEntity>> {
  ComputerDeviceListLiveData(ComputerDeviceDao_Impl dao, Executor executor, RoomSQLiteQuery
      query) {
    super(executor);
    this.dao = dao;
    this.query = query;
  }

  @Override
  protected List<ComputerDeviceEntity> compute() {
    // Registration sits inside compute, so it runs on the executor thread and only once. The field
    // keeps the observer strongly reachable; the tracker holds it only weakly and would otherwise
    // drop it, and refreshes would stop.
    if (observer == null) {
      observer = new ComputerDeviceListObserver(this, "computer_devices");
      ComputerDeviceListLiveData.this.dao.database.getInvalidationTracker().addWeakObserver(observer);
    }
    // Reads the whole result at once. getColumnIndexOrThrow below throws IllegalArgumentException
    // if the query's projection lacks any listed column.
    final Cursor _cursor = ComputerDeviceListLiveData.this.dao.database.query(query);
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
      // Sized from the row count; an empty result yields an empty list, never null.
      final List<ComputerDeviceEntity> _result = new ArrayList<ComputerDeviceEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ComputerDeviceEntity _item;
        _item = new ComputerDeviceEntity();
        final String _tmpMachineId;
        _tmpMachineId = _cursor.getString(_cursorIndexOfMachineId);
        _item.setMachineId(_tmpMachineId);
        final String _tmpHardwareId;
        _tmpHardwareId = _cursor.getString(_cursorIndexOfHardwareId);
        _item.setHardwareId(_tmpHardwareId);
        final String _tmpDomainName;
        _tmpDomainName = _cursor.getString(_cursorIndexOfDomainName);
        _item.setDomainName(_tmpDomainName);
        final String _tmpAccountName;
        _tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
        _item.setAccountName(_tmpAccountName);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        _item.setUserName(_tmpUserName);
        final String _tmpManufacturer;
        _tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
        _item.setManufacturer(_tmpManufacturer);
        final String _tmpModelName;
        _tmpModelName = _cursor.getString(_cursorIndexOfModelName);
        _item.setModelName(_tmpModelName);
        // platform and unlock_mode are read without a NULL check, unlike the three time columns
        // below.
        final int _tmpPlatform;
        _tmpPlatform = _cursor.getInt(_cursorIndexOfPlatform);
        _item.setPlatform(_tmpPlatform);
        final int _tmpUnlockMode;
        _tmpUnlockMode = _cursor.getInt(_cursorIndexOfUnlockMode);
        _item.setUnlockMode(_tmpUnlockMode);
        // Each time column is checked for NULL first, so DateConverter gets null rather than the 0
        // that getLong would give. For example, a NULL registered_time leads to toDate(null),
        // while a stored 1000 leads to toDate(1000L).
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfRegisteredTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfRegisteredTime);
        }
        _item.setRegisteredTime(DateConverter.toDate(_tmp));
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfFirstUnlockTime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfFirstUnlockTime);
        }
        _item.setFirstUnlockTime(DateConverter.toDate(_tmp_1));
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLastActiveTime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLastActiveTime);
        }
        _item.setLastActiveTime(DateConverter.toDate(_tmp_2));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed in finally so the cursor is released even when a column lookup or setter throws.
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    // Hands the query back to Room's shared pool. This runs only once this LiveData is
    // unreachable, so no later compute can use a released query.
    query.release();
  }

  final ComputerDeviceDao_Impl dao;

  final RoomSQLiteQuery query;

  private InvalidationTracker.Observer observer;
}
