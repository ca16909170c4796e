/*
 * Gives Room the INSERT statement for unlock_histories and binds an entity's four fields into its
 * placeholders in column order.
 */
package com.lorvalia.main.db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorvalia.main.db.converter.DateConverter;
import com.lorvalia.main.db.entity.UnlockHistoryEntity;

class UnlockHistoryInsertionAdapter extends EntityInsertionAdapter<UnlockHistoryEntity> {
    final UnlockHistoryDao_Impl daoImpl;

    UnlockHistoryInsertionAdapter(final UnlockHistoryDao_Impl daoImpl,
                                  RoomDatabase database) {
        super(database);
        this.daoImpl = daoImpl;
    }

    @Override
    public String createQuery() {
        // nullif(?, 0) sends an id of 0 as NULL and any other id, such as 7, unchanged; OR ABORT
        // makes a conflicting insert fail.
        return "INSERT OR ABORT INTO `unlock_histories`(`id`,`machine_id`,`is_success`,`unlock_time`) VALUES (nullif(?, 0),?,?,?)";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, UnlockHistoryEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getMachineId() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.getMachineId());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0.
        _tmp = value.getIsSuccess() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final Long _tmp_1;
        // A null unlock time is bound as NULL; any other time is bound as epoch milliseconds.
        _tmp_1 = DateConverter.toTimestamp(value.getUnlockTime());
        if (_tmp_1 == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindLong(4, _tmp_1);
        }
    }
}
