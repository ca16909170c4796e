/*
 * Implements the history queries against a RoomDatabase. Each read binds its arguments into a
 * pooled RoomSQLiteQuery, walks the cursor into entities, and then closes the cursor and releases
 * the query in finally blocks. Each write runs between beginTransaction and endTransaction and is
 * committed only after setTransactionSuccessful. The joined read first collects the history rows,
 * grouping them by appid. It then calls fillServiceLists, which sends IN queries in batches to
 * attach matching fido2_service_list rows. Observable results go to separate LiveData wrappers,
 * which receive this DAO, the database's query executor and the prepared statement.
 */
package com.lorvalia.main.db.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorvalia.main.db.converter.DateConverter;
import com.lorvalia.main.db.entity.Fido2HistoryEntity;
import com.lorvalia.main.db.entity.Fido2HistoryJoinEntity;
import com.lorvalia.main.db.entity.Fido2ServiceListEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class Fido2HistoryDao_Impl implements Fido2HistoryDao {
    /**
     * Every read and transaction in this class goes through this database; it is package-visible
     * while the other fields are private.
     */
    final RoomDatabase database;
    /**
     * Built once per DAO in the constructor and used only by insert.
     */
    private final EntityInsertionAdapter insertAdapter;
    /**
     * update and deleteAll borrow their compiled statement from these holders with acquire and
     * hand it back with release in their finally blocks.
     */
    private final SharedSQLiteStatement updateStatement;
    private final SharedSQLiteStatement deleteAllStatement;

    /**
     * Builds the insert adapter and both shared statements up front, passing each one this DAO and
     * the database.
     */
    public Fido2HistoryDao_Impl(RoomDatabase _db) {
        this.database = _db;
        this.insertAdapter = new Fido2HistoryInsertAdapter(this, _db);
        this.updateStatement = new Fido2HistoryUpdateStatement(this, _db);
        this.deleteAllStatement = new Fido2HistoryDeleteAllStatement(this, _db);
    }

    /**
     * Adds to each list in the map, in place, the fido2_service_list rows whose appid equals that
     * list's key. Keys with no matching row keep whatever their list already held, and an empty
     * map returns before any query is built.
     */
    final void fillServiceLists(ArrayMap<String, ArrayList<Fido2ServiceListEntity>> _map) {
        final Set<String> __mapKeySet = _map.keySet();
        if (__mapKeySet.isEmpty()) {
            return;
        }
        // Split large key sets into chunks to stay within SQLite's bind-parameter limit
        if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // Each batch holds at most the bind limit. With a limit of 999 and 2,100 keys, for
            // example, the recursion runs on batches of 999, 999 and then the remaining 102 keys.
            ArrayMap<String, ArrayList<Fido2ServiceListEntity>> _tmpInnerMap = new ArrayMap<>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
            int _tmpIndex= 0;
            int _mapIndex= 0;
            final int _limit= _map.size();
            while (_mapIndex < _limit) {
                // The values are the caller's own list objects, so rows added during a recursive
                // call land in the lists the caller's items already hold.
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                // A full batch is flushed and replaced by a fresh map; reusing the old map would
                // query its keys again and add duplicate rows.
                if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
                    fillServiceLists(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
                    _tmpIndex = 0;
                }
            }
            // Flushes the last partial batch. It is skipped when the key count is an exact
            // multiple of the limit, because the final full batch was already sent.
            if (_tmpIndex > 0) {
                fillServiceLists(_tmpInnerMap);
            }
            // Returning here keeps the oversized map from being bound as one query.
            return;
        }
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `appid`,`name`,`icon` FROM `fido2_service_list` WHERE `appid` IN (");
        final int _inputSize= __mapKeySet.size();
        // Adds one ? per key, comma-separated; three keys give IN (?,?,?).
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql= _stringBuilder.toString();
        final int _argCount= 0 + _inputSize;
        final RoomSQLiteQuery _stmt= RoomSQLiteQuery.acquire(_sql, _argCount);
        // Bind indexes start at 1, and the keys are bound in key-set iteration order so that each
        // placeholder gets one key.
        int _argIndex= 1;
        for (String _item : __mapKeySet) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }

            _argIndex++;
        }
        final Cursor _cursor= database.query(_stmt);
        try {
            final int _itemKeyIndex= _cursor.getColumnIndex("appid");
            // Without an appid column in the result, no row can be matched back to a key, so the
            // lists are left untouched.
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfAppid = _cursor.getColumnIndexOrThrow("appid");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            while(_cursor.moveToNext()) {
                // A row with a NULL appid cannot match a map key and is skipped; a non-null appid
                // that is not in the map is ignored too.
                if (!_cursor.isNull(_itemKeyIndex)) {
                    final String _tmpKey;
                    _tmpKey = _cursor.getString(_itemKeyIndex);
                    final ArrayList<Fido2ServiceListEntity> _tmpRelation = _map.get(_tmpKey);
                    if (_tmpRelation != null) {
                        final Fido2ServiceListEntity _item_1;
                        _item_1 = new Fido2ServiceListEntity();
                        final String _tmpAppId;
                        _tmpAppId = _cursor.getString(_cursorIndexOfAppid);
                        _item_1.setAppId(_tmpAppId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item_1.setName(_tmpName);
                        final String _tmpIcon;
                        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                        _item_1.setIcon(_tmpIcon);
                        // Every history item with this appid points to this same list, so each of
                        // them sees the added service row.
                        _tmpRelation.add(_item_1);
                    }
                }
            }
        } finally {
            _cursor.close();
        }
    }

    @Override
    public int deleteAll() {
        final SupportSQLiteStatement _stmt= deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            final int _result= _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public int getCount() {
        final String _sql= "SELECT COUNT(*) FROM fido2_reg_history";
        final RoomSQLiteQuery _statement= RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor= database.query(_statement);
        try {
            final int _result;
            // COUNT(*) returns one row even for an empty table; the fallback to 0 only covers a
            // cursor that has no first row.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Fido2HistoryEntity> getInfoByKeyId(String keyid) {
        final String _sql= "SELECT * FROM fido2_reg_history WHERE keyId=?";
        final RoomSQLiteQuery _statement= RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (keyid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, keyid);
        }
        final Cursor _cursor= database.query(_statement);
        try {
            final int _cursorIndexOfKeyid = _cursor.getColumnIndexOrThrow("keyid");
            final int _cursorIndexOfAppid = _cursor.getColumnIndexOrThrow("appid");
            final int _cursorIndexOfTsReg = _cursor.getColumnIndexOrThrow("ts_reg");
            final int _cursorIndexOfTsAuth = _cursor.getColumnIndexOrThrow("ts_auth");
            final List<Fido2HistoryEntity> _result = new ArrayList<Fido2HistoryEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Fido2HistoryEntity _item;
                _item = new Fido2HistoryEntity();
                final String _tmpKeyId;
                _tmpKeyId = _cursor.getString(_cursorIndexOfKeyid);
                _item.setKeyId(_tmpKeyId);
                final String _tmpAppId;
                _tmpAppId = _cursor.getString(_cursorIndexOfAppid);
                _item.setAppId(_tmpAppId);
                final Date _tmpTs_reg;
                final Long _tmp;
                // The isNull check passes a NULL ts_reg on as a null Long, so it is not read as a
                // number before DateConverter.toDate gets it.
                if (_cursor.isNull(_cursorIndexOfTsReg)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfTsReg);
                }
                _tmpTs_reg = DateConverter.toDate(_tmp);
                _item.setTs_reg(_tmpTs_reg);
                final Date _tmpTs_auth;
                final Long _tmp_1;
                // The same null handling applies to ts_auth.
                if (_cursor.isNull(_cursorIndexOfTsAuth)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfTsAuth);
                }
                _tmpTs_auth = DateConverter.toDate(_tmp_1);
                _item.setTs_auth(_tmpTs_auth);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long insert(Fido2HistoryEntity historyEntity) {
        database.beginTransaction();
        try {
            final long _result= insertAdapter.insertAndReturnId(historyEntity);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public LiveData<List<Fido2HistoryEntity>> loadAll() {
        final String _sql = "SELECT * FROM fido2_reg_history ORDER BY ts_reg DESC";
        final RoomSQLiteQuery _statement= RoomSQLiteQuery.acquire(_sql, 0);
        return new Fido2HistoryListLiveData(this, database.getQueryExecutor(), _statement).getLiveData();
    }

    @Override
    public LiveData<List<Fido2HistoryJoinEntity>> loadHistoryWithService() {
        final String _sql= "SELECT * FROM fido2_reg_history ORDER BY ts_reg DESC";
        final RoomSQLiteQuery _statement= RoomSQLiteQuery.acquire(_sql, 0);
        return new Fido2HistoryJoinLiveData(this, database.getQueryExecutor(), _statement).getLiveData();
    }

    @Override
    public List<Fido2HistoryJoinEntity> testHistoryWithService() {
        final String _sql= "SELECT * FROM fido2_reg_history ORDER BY ts_reg DESC";
        final RoomSQLiteQuery _statement= RoomSQLiteQuery.acquire(_sql, 0);
        database.beginTransaction();
        try {
            final Cursor _cursor= database.query(_statement);
            try {
                // Keyed by appid. For rows with appids A, B, A the map holds two lists, and the
                // first and third items share the A list.
                final ArrayMap<String, ArrayList<Fido2ServiceListEntity>> _collectionServiceList = new ArrayMap<String, ArrayList<Fido2ServiceListEntity>>();
                final int _cursorIndexOfKeyid = _cursor.getColumnIndexOrThrow("keyid");
                final int _cursorIndexOfAppid = _cursor.getColumnIndexOrThrow("appid");
                final int _cursorIndexOfTsReg = _cursor.getColumnIndexOrThrow("ts_reg");
                final int _cursorIndexOfTsAuth = _cursor.getColumnIndexOrThrow("ts_auth");
                final List<Fido2HistoryJoinEntity> _result = new ArrayList<Fido2HistoryJoinEntity>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final Fido2HistoryJoinEntity _item;
                    _item = new Fido2HistoryJoinEntity();
                    final Fido2HistoryEntity _tmpHistoryEntity;
                    // historyEntity stays null only when all four columns are NULL; a single
                    // non-null column is enough to create the entity.
                    if (!(_cursor.isNull(_cursorIndexOfKeyid) && _cursor.isNull(_cursorIndexOfAppid) && _cursor.isNull(_cursorIndexOfTsReg) && _cursor.isNull(_cursorIndexOfTsAuth))) {
                        _tmpHistoryEntity = new Fido2HistoryEntity();
                        final String _tmpKeyId;
                        _tmpKeyId = _cursor.getString(_cursorIndexOfKeyid);
                        _tmpHistoryEntity.setKeyId(_tmpKeyId);
                        final String _tmpAppId_1;
                        _tmpAppId_1 = _cursor.getString(_cursorIndexOfAppid);
                        _tmpHistoryEntity.setAppId(_tmpAppId_1);
                        final Date _tmpTs_reg;
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfTsReg)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfTsReg);
                        }
                        _tmpTs_reg = DateConverter.toDate(_tmp);
                        _tmpHistoryEntity.setTs_reg(_tmpTs_reg);
                        final Date _tmpTs_auth;
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfTsAuth)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfTsAuth);
                        }
                        _tmpTs_auth = DateConverter.toDate(_tmp_1);
                        _tmpHistoryEntity.setTs_auth(_tmpTs_auth);
                    } else {
                        _tmpHistoryEntity = null;
                    }
                    _item.historyEntity = _tmpHistoryEntity;
                    // An item with a NULL appid keeps serviceEntity unset and takes no part in the
                    // service lookup.
                    if (!_cursor.isNull(_cursorIndexOfAppid)) {
                        final String _tmpKey;
                        _tmpKey = _cursor.getString(_cursorIndexOfAppid);
                        ArrayList<Fido2ServiceListEntity> _tmpServiceListCollection = _collectionServiceList.get(_tmpKey);
                        if (_tmpServiceListCollection == null) {
                            _tmpServiceListCollection = new ArrayList<Fido2ServiceListEntity>();
                            _collectionServiceList.put(_tmpKey, _tmpServiceListCollection);
                        }
                        _item.serviceEntity = _tmpServiceListCollection;
                    }
                    _result.add(_item);
                }
                // Runs only after the cursor has been fully read, so it fills lists that the items
                // already point to.
                fillServiceLists(_collectionServiceList);
                database.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void update(String keyId, Date ts) {
        final SupportSQLiteStatement _stmt= updateStatement.acquire();
        database.beginTransaction();
        try {
            int _argIndex = 1;
            final Long _tmp;
            _tmp = DateConverter.toTimestamp(ts);
            // When DateConverter.toTimestamp returns null, ts_auth is set to NULL instead.
            if (_tmp == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _tmp);
            }
            _argIndex = 2;
            if (keyId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, keyId);
            }
            // The affected-row count is discarded, so an unknown or null keyId changes nothing and
            // reports nothing.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateStatement.release(_stmt);
        }
    }
}
