/*
 * Supplies the unlock history as a ComputableLiveData list that is marked for recomputation
 * whenever the unlock_histories table changes. The first compute registers a TableObserver with
 * the database's invalidation tracker. Each compute then reads every row of the query into
 * UnlockHistoryEntity objects on the executor passed in. The query object is shared by all
 * computes and is released only on finalization.
 */
package com.lorvalia.main.db.dao;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.room.InvalidationTracker;
import androidx.room.RoomSQLiteQuery;

import com.lorvalia.main.db.converter.DateConverter;
import com.lorvalia.main.db.entity.UnlockHistoryEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

class UnlockHistoryLiveData extends ComputableLiveData<List<UnlockHistoryEntity>> {
        /**
         * The tracker holds this observer weakly, so this field keeps it registered for as long as
         * the LiveData object lives.
         */
        private InvalidationTracker.Observer observer;
        final UnlockHistoryDao_Impl unlockHistoryDao;
        final RoomSQLiteQuery query;
    
        UnlockHistoryLiveData(UnlockHistoryDao_Impl unlockHistoryDao, Executor executor, RoomSQLiteQuery query) {
            super(executor);
            this.unlockHistoryDao = unlockHistoryDao;
            this.query = query;
        }

        @Override
        protected List<UnlockHistoryEntity> compute() {
            // The null check makes registration happen once, however often compute runs again.
            if (observer == null) {
                observer = new TableObserver(this, "unlock_histories");
                unlockHistoryDao.__db.getInvalidationTracker().addWeakObserver(observer);
            }
            Cursor cursorRaw = unlockHistoryDao.__db.query(query);
            try {
                final Cursor _cursor = cursorRaw;
                final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                final int _cursorIndexOfMachineId = _cursor.getColumnIndexOrThrow("machine_id");
                final int _cursorIndexOfIsSuccess = _cursor.getColumnIndexOrThrow("is_success");
                final int _cursorIndexOfUnlockTime = _cursor.getColumnIndexOrThrow("unlock_time");
                final List<UnlockHistoryEntity> _result = new ArrayList<UnlockHistoryEntity>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final UnlockHistoryEntity _item;
                    _item = new UnlockHistoryEntity();
                    final int _tmpId;
                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                    _item.setId(_tmpId);
                    final String _tmpMachineId;
                    _tmpMachineId = _cursor.getString(_cursorIndexOfMachineId);
                    _item.setMachineId(_tmpMachineId);
                    final boolean _tmpIsSuccess;
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsSuccess);
                    // Any nonzero stored value reads as true; for example, 2 becomes true and 0
                    // becomes false.
                    _tmpIsSuccess = _tmp != 0;
                    _item.setSuccess(_tmpIsSuccess);
                    final Date _tmpUnlockTime;
                    final Long _tmp_1;
                    // A NULL unlock_time is passed on as a null Long rather than being read as a
                    // number.
                    if (_cursor.isNull(_cursorIndexOfUnlockTime)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getLong(_cursorIndexOfUnlockTime);
                    }
                    _tmpUnlockTime = DateConverter.toDate(_tmp_1);
                    _item.setUnlockTime(_tmpUnlockTime);
                    _result.add(_item);
                }
                return _result;
            } finally {
                cursorRaw.close();
            }
        }

        /**
         * Every compute reuses the query, so it is released only when this object is finalized and
         * nothing will run it again.
         */
        @Override
        protected void finalize() {
            query.release();
        }
    }
