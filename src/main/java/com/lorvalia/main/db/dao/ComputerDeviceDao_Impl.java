/*
 * Implements ComputerDeviceDao on a RoomDatabase for the computer_devices table. Each write method
 * passes its whole batch to one of three adapters built in the constructor, inside a single
 * transaction that commits only if the adapter call returns normally. The synchronous readers
 * acquire a pooled RoomSQLiteQuery, copy the cursor column by column into ComputerDeviceEntity
 * objects, turn the three nullable epoch-millisecond columns into Date through DateConverter, and
 * free the cursor and statement in finally. The two LiveData readers bind their statement and hand
 * it, with the database's query executor, to ComputerDeviceListLiveData or ComputerDeviceLiveData.
 */
package com.lorvalia.main.db.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.lorvalia.main.db.converter.DateConverter;
import com.lorvalia.main.db.entity.ComputerDeviceEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The adapter fields are declared with raw types, so calling them with typed entities and lists
 * raises unchecked warnings that this annotation silences.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ComputerDeviceDao_Impl implements ComputerDeviceDao {
    // Single database shared by every method here; the transactions, the queries and the executor
    // given to the LiveData helpers all come from it.
    final RoomDatabase database;

    // Raw-typed adapter used by both deleteAll overloads; the update adapter below has the same
    // declared type and is told apart only by the class it is built from.
    private final EntityDeletionOrUpdateAdapter _deletionAdapterOfComputerDeviceEntity;

    private final EntityInsertionAdapter _insertionAdapterOfComputerDeviceEntity;

    private final EntityDeletionOrUpdateAdapter _updateAdapterOfComputerDeviceEntity;

    // Each adapter gets this DAO and the same database, so its statements run against the database
    // whose transaction the write methods open around them.
    public ComputerDeviceDao_Impl(RoomDatabase database) {
        this.database = database;
        this._insertionAdapterOfComputerDeviceEntity = new ComputerDeviceInsertionAdapter(this,database);
        this._deletionAdapterOfComputerDeviceEntity = new ComputerDeviceDeletionAdapter(this,database);
        this._updateAdapterOfComputerDeviceEntity = new ComputerDeviceUpdateAdapter(this,database);
    }

    @Override
    public void deleteAll(ComputerDeviceEntity... devices) {
        // All six write methods follow this pattern: begin, run the adapter, mark success, then
        // end in finally. If the adapter throws, setTransactionSuccessful is skipped and
        // endTransaction rolls back, so deleting three devices where the second fails removes none
        // of them.
        database.beginTransaction();
        try {
            // handleMultiple runs the adapter's statement once for each element of the array.
            _deletionAdapterOfComputerDeviceEntity.handleMultiple(devices);
            database.setTransactionSuccessful();
        } finally {
            // Runs whether or not the adapter threw; the transaction commits only if
            // setTransactionSuccessful was reached first.
            database.endTransaction();
        }
    }

    @Override
    public void deleteAll(List<ComputerDeviceEntity> devices) {
        database.beginTransaction();
        try {
            // The List overload keeps the same all-or-nothing transaction as the varargs form.
            _deletionAdapterOfComputerDeviceEntity.handleMultiple(devices);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertAll(ComputerDeviceEntity... devices) {
        database.beginTransaction();
        try {
            // How an insert handles a conflict is set in the insertion adapter's SQL, not here;
            // this method only adds the transaction, so a batch is written as a whole or not at
            // all.
            _insertionAdapterOfComputerDeviceEntity.insert(devices);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertAll(List<ComputerDeviceEntity> devices) {
        database.beginTransaction();
        try {
            // Apart from the argument form, this is identical to the varargs insertAll.
            _insertionAdapterOfComputerDeviceEntity.insert(devices);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateAll(ComputerDeviceEntity... devices) {
        database.beginTransaction();
        try {
            // Updates go through the third adapter; updateAll and deleteAll use adapters of one
            // declared type, so swapping the two fields would still compile but would change what
            // these methods do.
            _updateAdapterOfComputerDeviceEntity.handleMultiple(devices);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateAll(List<ComputerDeviceEntity> devices) {
        database.beginTransaction();
        try {
            _updateAdapterOfComputerDeviceEntity.handleMultiple(devices);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<ComputerDeviceEntity> loadAllSync() {
        // The query text has to match the @Query on ComputerDeviceDao; the 0 passed to acquire is
        // the number of ? placeholders, of which there are none.
        final String _sql = "SELECT * FROM computer_devices";
        // acquire hands out a pooled statement, so every path has to reach release in the finally
        // block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Runs on the calling thread and returns a cursor positioned before the first row.
        final Cursor _cursor = database.query(_statement);
        try {
            // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws if a column is renamed or dropped, so a schema change fails here instead of
            // filling the wrong fields.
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
            // Sized from the row count; an empty table gives an empty list, never null.
            final List<ComputerDeviceEntity> result = new ArrayList<ComputerDeviceEntity>(_cursor.getCount());
            // moveToNext returns false after the last row, which ends the loop; each pass builds a
            // new entity, so no two list elements share an object.
            while (_cursor.moveToNext()) {
                final ComputerDeviceEntity item;
                item = new ComputerDeviceEntity();
                final String tmpMachineId;
                tmpMachineId = _cursor.getString(_cursorIndexOfMachineId);
                item.setMachineId(tmpMachineId);
                final String tmpHardwareId;
                tmpHardwareId = _cursor.getString(_cursorIndexOfHardwareId);
                item.setHardwareId(tmpHardwareId);
                final String tmpDomainName;
                tmpDomainName = _cursor.getString(_cursorIndexOfDomainName);
                item.setDomainName(tmpDomainName);
                final String tmpAccountName;
                tmpAccountName = _cursor.getString(_cursorIndexOfAccountName);
                item.setAccountName(tmpAccountName);
                final String tmpUserName;
                tmpUserName = _cursor.getString(_cursorIndexOfUserName);
                item.setUserName(tmpUserName);
                final String tmpManufacturer;
                tmpManufacturer = _cursor.getString(_cursorIndexOfManufacturer);
                item.setManufacturer(tmpManufacturer);
                final String tmpModelName;
                tmpModelName = _cursor.getString(_cursorIndexOfModelName);
                item.setModelName(tmpModelName);
                // platform and unlock_mode are read as primitive ints, so unlike the date columns
                // they get no isNull check and have no null path.
                final int tmpPlatform;
                tmpPlatform = _cursor.getInt(_cursorIndexOfPlatform);
                item.setPlatform(tmpPlatform);
                final int tmpUnlockMode;
                tmpUnlockMode = _cursor.getInt(_cursorIndexOfUnlockMode);
                item.setUnlockMode(tmpUnlockMode);
                // getLong returns a primitive and cannot report NULL, so isNull is checked first.
                // A NULL registered_time becomes a null Long, and DateConverter.toDate then
                // returns null instead of a Date at epoch zero; a stored 1000 becomes new
                // Date(1000).
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfRegisteredTime)) {
                    _tmp = null;
                } else {
                    // The millisecond value is taken unchanged; DateConverter.toTimestamp performs
                    // the reverse mapping.
                    _tmp = _cursor.getLong(_cursorIndexOfRegisteredTime);
                }
                final Date _tmpRegisteredTime;
                _tmpRegisteredTime = DateConverter.toDate(_tmp);
                item.setRegisteredTime(_tmpRegisteredTime);
                // first_unlock_time goes through the same null-preserving conversion; the three
                // date columns are independent, so any mix of null and set dates can come back.
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfFirstUnlockTime)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfFirstUnlockTime);
                }
                final Date _tmpFirstUnlockTime;
                _tmpFirstUnlockTime = DateConverter.toDate(_tmp_1);
                item.setFirstUnlockTime(_tmpFirstUnlockTime);
                // last_active_time follows the same isNull-then-convert path.
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfLastActiveTime)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfLastActiveTime);
                }
                final Date _tmpLastActiveTime;
                _tmpLastActiveTime = DateConverter.toDate(_tmp_2);
                item.setLastActiveTime(_tmpLastActiveTime);
                result.add(item);
            }
            return result;
        } finally {
            // Both cleanups sit in finally, so a throw from getColumnIndexOrThrow or a setter
            // still closes the cursor and returns the statement to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<ComputerDeviceEntity>> loadAll() {
        // Same SQL as loadAllSync, but the statement acquired below is never released in this
        // method.
        final String _sql = "SELECT * FROM computer_devices";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The statement and the database's query executor go to ComputerDeviceListLiveData
        // together with this DAO. Callers observe the returned LiveData, so the statement has to
        // stay usable for as long as that object uses it.
        return new ComputerDeviceListLiveData(this,database.getQueryExecutor(),_statement).getLiveData();
    }

    @Override
    public LiveData<ComputerDeviceEntity> loadComputerDevice(String machineID) {
        final String _sql = "SELECT * FROM computer_devices WHERE machine_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // SQLite numbers placeholders from 1, and there is exactly one here.
        int _argIndex = 1;
        // A null machineID is bound as NULL. Because machine_id = NULL is never true in SQL, a
        // null ID matches no row; it does not match rows whose machine_id is null.
        if (machineID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, machineID);
        }
        // The bound statement goes to ComputerDeviceLiveData, the single-entity counterpart of the
        // helper used by loadAll.
        return new ComputerDeviceLiveData(this,database.getQueryExecutor(),_statement).getLiveData();
    }

    @Override
    public ComputerDeviceEntity loadComputerDeviceSync(String machineID) {
        // Synchronous twin of loadComputerDevice: same SQL and binding, but the row is read here
        // on the calling thread.
        final String _sql = "SELECT * FROM computer_devices WHERE machine_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (machineID == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, machineID);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            // Same column lookup and row mapping as loadAllSync, applied to at most one row.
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
            // Only the first row is read. moveToFirst is false when nothing matched, including the
            // null machineID case, and the method then returns null, so callers have to check for
            // null.
            if (_cursor.moveToFirst()) {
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
                final int _tmpPlatform;
                _tmpPlatform = _cursor.getInt(_cursorIndexOfPlatform);
                _result.setPlatform(_tmpPlatform);
                final int _tmpUnlockMode;
                _tmpUnlockMode = _cursor.getInt(_cursorIndexOfUnlockMode);
                _result.setUnlockMode(_tmpUnlockMode);
                // Nothing in this query filters on registered_time, so unlike the two ordered
                // loaders below, this date may be null in the result.
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfRegisteredTime)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfRegisteredTime);
                }
                final Date _tmpRegisteredTime;
                _tmpRegisteredTime = DateConverter.toDate(_tmp);
                _result.setRegisteredTime(_tmpRegisteredTime);
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfFirstUnlockTime)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfFirstUnlockTime);
                }
                final Date _tmpFirstUnlockTime;
                _tmpFirstUnlockTime = DateConverter.toDate(_tmp_1);
                _result.setFirstUnlockTime(_tmpFirstUnlockTime);
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfLastActiveTime)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfLastActiveTime);
                }
                final Date _tmpLastActiveTime;
                _tmpLastActiveTime = DateConverter.toDate(_tmp_2);
                _result.setLastActiveTime(_tmpLastActiveTime);
            } else {
                // No row has that machine_id.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ComputerDeviceEntity loadFirstPairedComputerDeviceSync() {
        // Rows that were never paired (NULL registered_time) are excluded, the rest are sorted
        // oldest first, and LIMIT 1 keeps the earliest. For example, registered times 300, 100 and
        // NULL select the row with 100. Rows that share the earliest time come back in no defined
        // order.
        final String _sql = "SELECT * FROM computer_devices WHERE registered_time is NOT NULL ORDER BY registered_time ASC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            // The mapping below repeats loadComputerDeviceSync column for column; a column added
            // to the entity has to be added to each reader in this class.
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
            // False when no device has a registered_time, in which case null is returned.
            if (_cursor.moveToFirst()) {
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
                final int _tmpPlatform;
                _tmpPlatform = _cursor.getInt(_cursorIndexOfPlatform);
                _result.setPlatform(_tmpPlatform);
                final int _tmpUnlockMode;
                _tmpUnlockMode = _cursor.getInt(_cursorIndexOfUnlockMode);
                _result.setUnlockMode(_tmpUnlockMode);
                // The WHERE clause makes registered_time non-null for any row returned, so the
                // result always carries a registeredTime; the first-unlock and last-active dates
                // can still be null.
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfRegisteredTime)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfRegisteredTime);
                }
                final Date _tmpRegisteredTime;
                _tmpRegisteredTime = DateConverter.toDate(_tmp);
                _result.setRegisteredTime(_tmpRegisteredTime);
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfFirstUnlockTime)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfFirstUnlockTime);
                }
                final Date _tmpFirstUnlockTime;
                _tmpFirstUnlockTime = DateConverter.toDate(_tmp_1);
                _result.setFirstUnlockTime(_tmpFirstUnlockTime);
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfLastActiveTime)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfLastActiveTime);
                }
                final Date _tmpLastActiveTime;
                _tmpLastActiveTime = DateConverter.toDate(_tmp_2);
                _result.setLastActiveTime(_tmpLastActiveTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Released even when the table is empty and the result is null.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public ComputerDeviceEntity loadFirstUnlockedComputerDeviceSync() {
        // Same shape as loadFirstPairedComputerDeviceSync, but it filters and sorts on
        // first_unlock_time, so a device that was paired but never unlocked is skipped; times 50,
        // NULL and 20 select the row with 20.
        final String _sql = "SELECT * FROM computer_devices WHERE first_unlock_time is NOT NULL ORDER BY first_unlock_time ASC LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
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
            // No row when no device has recorded a first unlock; null is returned in that case.
            if (_cursor.moveToFirst()) {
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
                final int _tmpPlatform;
                _tmpPlatform = _cursor.getInt(_cursorIndexOfPlatform);
                _result.setPlatform(_tmpPlatform);
                final int _tmpUnlockMode;
                _tmpUnlockMode = _cursor.getInt(_cursorIndexOfUnlockMode);
                _result.setUnlockMode(_tmpUnlockMode);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfRegisteredTime)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfRegisteredTime);
                }
                final Date _tmpRegisteredTime;
                _tmpRegisteredTime = DateConverter.toDate(_tmp);
                _result.setRegisteredTime(_tmpRegisteredTime);
                // The WHERE clause guarantees this column is non-null here, while registered_time
                // may be null for this row because the query never filters on it.
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfFirstUnlockTime)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfFirstUnlockTime);
                }
                final Date _tmpFirstUnlockTime;
                _tmpFirstUnlockTime = DateConverter.toDate(_tmp_1);
                _result.setFirstUnlockTime(_tmpFirstUnlockTime);
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfLastActiveTime)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfLastActiveTime);
                }
                final Date _tmpLastActiveTime;
                _tmpLastActiveTime = DateConverter.toDate(_tmp_2);
                _result.setLastActiveTime(_tmpLastActiveTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed first, then the statement is released, as in every other reader
            // in this class.
            _cursor.close();
            _statement.release();
        }
    }
}
