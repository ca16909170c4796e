/*
 * Forwards an invalidation of fido2_reg_history, the table given at construction, to its
 * Fido2HistoryListLiveData, whose invalidate() reruns the list query.
 */
package com.lorvalia.main.db.dao;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;

import java.util.Set;

class Fido2HistoryListObserver extends InvalidationTracker.Observer {
  Fido2HistoryListObserver(Fido2HistoryListLiveData owner, String arg0, String... others) {
    super(arg0, others);
    this.owner = owner;
  }

  @Override
  public void onInvalidated(@NonNull Set<String> tables) {
    owner.invalidate();
  }

  final Fido2HistoryListLiveData owner;
}
