/*
 * Passes any invalidation of fido2_service_list or fido2_reg_history, the tables it was built
 * with, to its Fido2HistoryJoinLiveData so the joined list is recomputed.
 */
package com.lorvalia.main.db.dao;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;

import java.util.Set;

class Fido2HistoryJoinObserver extends InvalidationTracker.Observer {
  Fido2HistoryJoinObserver(Fido2HistoryJoinLiveData owner, String arg0, String... others) {
    super(arg0, others);
    this.owner = owner;
  }

  @Override
  public void onInvalidated(@NonNull Set<String> tables) {
    owner.invalidate();
  }

  final Fido2HistoryJoinLiveData owner;
}
