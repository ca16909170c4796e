/*
 * Maps every row of a prepared fido2_reg_history query into a Fido2HistoryEntity list for
 * observers. compute runs on the executor given to ComputableLiveData. Its first call registers a
 * Fido2HistoryListObserver with the invalidation tracker, so any write to that table calls
 * invalidate() and reruns the query. The query is returned to Room's pool at finalization.
 */
package com.lorvalia.main.db.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import com.lorvalia.main.db.converter.DateConverter;
import com.lorvalia.main.db.entity.Fido2HistoryEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

class Fido2HistoryListLiveData extends ComputableLiveData<List<Fido2HistoryEntity>> {
  Fido2HistoryListLiveData(Fido2HistoryDao_Impl dao, Executor executor, RoomSQLiteQuery query)
      {
    super(executor);
    this.dao = dao;
    this.query = query;
  }

  @Override
  protected List<Fido2HistoryEntity> compute() {
    // The field holds the observer strongly because the tracker keeps only a weak reference to it.
    if (observer == null) {
      observer = new Fido2HistoryListObserver(this, "fido2_reg_history");
      Fido2HistoryListLiveData.this.dao.database.getInvalidationTracker().addWeakObserver(observer);
    }
    final Cursor _cursor = Fido2HistoryListLiveData.this.dao.database.query(query);
    try {
      final int _cursorIndexOfKeyId = _cursor.getColumnIndexOrThrow("keyid");
      final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appid");
      final int _cursorIndexOfTsReg = _cursor.getColumnIndexOrThrow("ts_reg");
      final int _cursorIndexOfTsAuth = _cursor.getColumnIndexOrThrow("ts_auth");
      // Pre-sized by row count; no rows yields an empty list rather than null.
      final List<Fido2HistoryEntity> _result = new ArrayList<Fido2HistoryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Fido2HistoryEntity _item;
        _item = new Fido2HistoryEntity();
        final String _tmpKeyId;
        _tmpKeyId = _cursor.getString(_cursorIndexOfKeyId);
        _item.setKeyId(_tmpKeyId);
        final String _tmpAppId;
        _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
        _item.setAppId(_tmpAppId);
        // A NULL ts_reg or ts_auth reaches DateConverter as null, not as the 0 that getLong would
        // read.
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfTsReg)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfTsReg);
        }
        _item.setTs_reg(DateConverter.toDate(_tmp));
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfTsAuth)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfTsAuth);
        }
        _item.setTs_auth(DateConverter.toDate(_tmp_1));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed in finally even when a missing column makes getColumnIndexOrThrow throw.
      _cursor.close();
    }
  }

  @Override
  protected void finalize() {
    query.release();
  }

  final Fido2HistoryDao_Impl dao;

  final RoomSQLiteQuery query;

  private InvalidationTracker.Observer observer;
}
