/*
 * Gives Room the DELETE statement for unlock_histories and binds each entity's id into it, so a
 * row is removed by id alone.
 */
package com.lorvalia.main.db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorvalia.main.db.entity.UnlockHistoryEntity;

class UnlockHistoryDeletionAdapter extends EntityDeletionOrUpdateAdapter<UnlockHistoryEntity> {
    final UnlockHistoryDao_Impl daoImpl;

    UnlockHistoryDeletionAdapter(final UnlockHistoryDao_Impl daoImpl,
                                 RoomDatabase database) {
        super(database);
        this.daoImpl = daoImpl;
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `unlock_histories` WHERE `id` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, UnlockHistoryEntity value) {
        // Index 1 is the only placeholder; an entity whose id matches no row deletes nothing.
        stmt.bindLong(1, value.getId());
    }
}
