/*
 * Implements the service-list queries against a RoomDatabase. Each read binds into a pooled
 * RoomSQLiteQuery and maps the appid, name and icon columns onto a Fido2ServiceListEntity. The
 * cursor is closed and the query released in finally blocks. The insert goes through an adapter
 * built once in the constructor and runs in its own transaction.
 */
package com.lorvalia.main.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.lorvalia.main.db.entity.Fido2ServiceListEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class Fido2ServiceListDao_Impl implements Fido2ServiceListDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertAdapter;

    public Fido2ServiceListDao_Impl(RoomDatabase _db) {
        this.database = _db;
        this.insertAdapter = new Fido2ServiceListInsertAdapter(this, _db);
    }

    @Override
    public Fido2ServiceListEntity getEntityByAppId(String appid) {
        final String _sql= "SELECT * FROM fido2_service_list WHERE appId = ? LIMIT 1";
        final RoomSQLiteQuery _statement= RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (appid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, appid);
        }
        final Cursor _cursor= database.query(_statement);
        try {
            // Column indexes are looked up by name before any row is read, so a missing column
            // throws even when the result is empty.
            final int _cursorIndexOfAppid = _cursor.getColumnIndexOrThrow("appid");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            final Fido2ServiceListEntity _result;
            if(_cursor.moveToFirst()) {
                _result = new Fido2ServiceListEntity();
                final String _tmpAppId;
                _tmpAppId = _cursor.getString(_cursorIndexOfAppid);
                _result.setAppId(_tmpAppId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                _result.setIcon(_tmpIcon);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(Fido2ServiceListEntity entity) {
        database.beginTransaction();
        try {
            insertAdapter.insert(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<Fido2ServiceListEntity> loadAll() {
        final String _sql= "SELECT * FROM fido2_service_list ORDER BY name";
        final RoomSQLiteQuery _statement= RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor= database.query(_statement);
        try {
            final int _cursorIndexOfAppid = _cursor.getColumnIndexOrThrow("appid");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow("icon");
            // Sized to the row count up front, so the list does not grow while rows are added.
            final List<Fido2ServiceListEntity> _result = new ArrayList<Fido2ServiceListEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Fido2ServiceListEntity _item;
                _item = new Fido2ServiceListEntity();
                final String _tmpAppId;
                _tmpAppId = _cursor.getString(_cursorIndexOfAppid);
                _item.setAppId(_tmpAppId);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpIcon;
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
                _item.setIcon(_tmpIcon);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
