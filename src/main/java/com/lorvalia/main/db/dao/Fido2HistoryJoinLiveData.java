/*
 * Builds a list of Fido2HistoryJoinEntity items from a prepared query over history rows. Each item
 * is paired with a list for its appid, and the DAO's fillServiceLists receives those lists after
 * the main pass. The observer is registered on both fido2_service_list and fido2_reg_history, so a
 * write to either table invalidates and recomputes the list. Reading happens inside a transaction,
 * so the main query and fillServiceLists see the same database state.
 */
package com.lorvalia.main.db.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import com.lorvalia.main.db.converter.DateConverter;
import com.lorvalia.main.db.entity.Fido2HistoryEntity;
import com.lorvalia.main.db.entity.Fido2HistoryJoinEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

class Fido2HistoryJoinLiveData extends ComputableLiveData<List<Fido2HistoryJoinEntity>> {
  Fido2HistoryJoinLiveData(Fido2HistoryDao_Impl dao, Executor executor, RoomSQLiteQuery query)
      {
    super(executor);
    this.dao = dao;
    this.query = query;
  }

  @Override
  protected List<Fido2HistoryJoinEntity> compute() {
    if (observer == null) {
      observer = new Fido2HistoryJoinObserver(this, "fido2_service_list", "fido2_reg_history");
      Fido2HistoryJoinLiveData.this.dao.database.getInvalidationTracker().addWeakObserver(observer);
    }
    // The transaction spans both the cursor and fillServiceLists. endTransaction in the outer
    // finally closes it even if mapping throws, after the cursor's own finally has run.
    Fido2HistoryJoinLiveData.this.dao.database.beginTransaction();
    try {
      final Cursor _cursor = Fido2HistoryJoinLiveData.this.dao.database.query(query);
      try {
        // Maps each appid to one list. Two rows with appid "a" get the very same list object, so
        // any entries fillServiceLists adds to it show in both items.
        final ArrayMap _collectionServiceEntity = new ArrayMap<>();
        final int _cursorIndexOfKeyId = _cursor.getColumnIndexOrThrow("keyid");
        final int _cursorIndexOfAppId = _cursor.getColumnIndexOrThrow("appid");
        final int _cursorIndexOfTsReg = _cursor.getColumnIndexOrThrow("ts_reg");
        final int _cursorIndexOfTsAuth = _cursor.getColumnIndexOrThrow("ts_auth");
        final List<Fido2HistoryJoinEntity> _result = new ArrayList<Fido2HistoryJoinEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final Fido2HistoryJoinEntity _item;
          final Fido2HistoryEntity _tmpHistoryEntity;
          // The history part is null only when all four columns are NULL. One non-null column, say
          // ts_reg alone, still yields an entity with the other fields null.
          if (! (_cursor.isNull(_cursorIndexOfKeyId) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfTsReg) && _cursor.isNull(_cursorIndexOfTsAuth))) {
            _tmpHistoryEntity = new Fido2HistoryEntity();
            final String _tmpKeyId;
            _tmpKeyId = _cursor.getString(_cursorIndexOfKeyId);
            _tmpHistoryEntity.setKeyId(_tmpKeyId);
            final String _tmpAppId;
            _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
            _tmpHistoryEntity.setAppId(_tmpAppId);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfTsReg)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfTsReg);
            }
            _tmpHistoryEntity.setTs_reg(DateConverter.toDate(_tmp));
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTsAuth)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfTsAuth);
            }
            _tmpHistoryEntity.setTs_auth(DateConverter.toDate(_tmp_1));
          }  else  {
            _tmpHistoryEntity = null;
          }
          _item = new Fido2HistoryJoinEntity();
          // A NULL appid leaves serviceEntity unassigned, and such a row adds no key to the map.
          if (!_cursor.isNull(_cursorIndexOfAppId)) {
            final String _tmpKey = _cursor.getString(_cursorIndexOfAppId);
            ArrayList _tmpRelation = (ArrayList) _collectionServiceEntity.get(_tmpKey);
            if (_tmpRelation == null) {
              _tmpRelation = new ArrayList<>();
              _collectionServiceEntity.put(_tmpKey, _tmpRelation);
            }
            _item.serviceEntity = _tmpRelation;
          }
          _item.historyEntity = _tmpHistoryEntity;
          _result.add(_item);
        }
        Fido2HistoryJoinLiveData.this.dao.fillServiceLists(_collectionServiceEntity);
        // Marked successful just before returning. An exception earlier skips this line, so
        // endTransaction ends without committing.
        Fido2HistoryJoinLiveData.this.dao.database.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
      }
    } finally {
      Fido2HistoryJoinLiveData.this.dao.database.endTransaction();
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
