/*
 * Connects Room's invalidation tracker to an UnlockHistoryLiveData: any change to the watched
 * tables calls its invalidate, whichever tables were reported.
 */
package com.lorvalia.main.db.dao;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;

import java.util.Set;

class TableObserver extends InvalidationTracker.Observer {
    final UnlockHistoryLiveData owner;

    TableObserver(UnlockHistoryLiveData owner, String tableName, String... tables) {
        super(tableName, tables);
        this.owner = owner;
    }

    @Override
    public void onInvalidated(@NonNull Set<String> tables) {
        owner.invalidate();
    }
}
