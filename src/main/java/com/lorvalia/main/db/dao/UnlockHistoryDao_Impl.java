/*
 * Implements UnlockHistoryDao on a RoomDatabase. Inserts and deletes run through entity adapters
 * inside transactions, and reads select one machine's rows from unlock_histories. The LiveData
 * read orders rows by unlock_time descending and hands its statement to UnlockHistoryLiveData. The
 * sync read maps rows itself, turning the integer is_success into a boolean and the nullable
 * unlock_time into a Date through DateConverter.
 */
package com.lorvalia.main.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.lorvalia.main.db.converter.DateConverter;
import com.lorvalia.main.db.entity.UnlockHistoryEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class UnlockHistoryDao_Impl implements UnlockHistoryDao {
  final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfUnlockHistoryEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUnlockHistoryEntity;

  public UnlockHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUnlockHistoryEntity = new UnlockHistoryInsertionAdapter(this, __db);
    this.__deletionAdapterOfUnlockHistoryEntity = new UnlockHistoryDeletionAdapter(this, __db);
  }

  /**
   * Deletes one entity through handle inside a transaction, so a failure leaves the table
   * unchanged.
   */
  @Override
  public void delete(UnlockHistoryEntity order) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfUnlockHistoryEntity.handle(order);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Batch delete in one transaction; an exception on any row rolls back every deletion.
   */
  @Override
  public void deleteAll(List<UnlockHistoryEntity> histories) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfUnlockHistoryEntity.handleMultiple(histories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts all given rows in one transaction, so the first row that fails aborts the whole batch.
   */
  @Override
  public void insertAll(UnlockHistoryEntity... orders) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfUnlockHistoryEntity.insert(orders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<UnlockHistoryEntity>> loadUnlockHistories(String machineID) {
    // DESC puts the newest unlock first; for example, stored times 100 and 200 come back as 200
    // then 100.
    final String _sql = "SELECT * FROM unlock_histories where machine_id = ? ORDER BY unlock_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (machineID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, machineID);
    }
    // The bound statement passes to UnlockHistoryLiveData, which runs it later on the query
    // executor, so it is not released here.
    return new UnlockHistoryLiveData(this, __db.getQueryExecutor(), _statement).getLiveData();
  }

  @Override
  public List<UnlockHistoryEntity> loadUnlockHistoriesSync(String machineID) {
    // There is no ORDER BY here, so callers cannot rely on the newest-first order of
    // loadUnlockHistories.
    final String _sql = "SELECT * FROM unlock_histories where machine_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null machineID binds SQL NULL, which matches no row because machine_id = NULL is never
    // true.
    if (machineID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, machineID);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Columns are resolved by name before the loop; a missing one throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfMachineId = _cursor.getColumnIndexOrThrow("machine_id");
      final int _cursorIndexOfIsSuccess = _cursor.getColumnIndexOrThrow("is_success");
      final int _cursorIndexOfUnlockTime = _cursor.getColumnIndexOrThrow("unlock_time");
      final List<UnlockHistoryEntity> _result = new ArrayList<UnlockHistoryEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UnlockHistoryEntity _item = new UnlockHistoryEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpMachineId;
        _tmpMachineId = _cursor.getString(_cursorIndexOfMachineId);
        _item.setMachineId(_tmpMachineId);
        final boolean _tmpIsSuccess;
        final int _tmp;
        // is_success is stored as an integer, and any nonzero value maps to true; for example, 1
        // gives true and 0 gives false.
        _tmp = _cursor.getInt(_cursorIndexOfIsSuccess);
        _tmpIsSuccess = _tmp != 0;
        _item.setSuccess(_tmpIsSuccess);
        final Date _tmpUnlockTime;
        final Long _tmp_1;
        // The isNull check keeps a missing unlock_time as null before DateConverter.toDate
        // converts it.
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
      // Cleanup runs even if mapping throws, and the released statement returns to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }
}
