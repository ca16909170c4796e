/*
 * Relays any invalidation of the tables passed at construction, the first name plus any further
 * ones, to its PairedDeviceReportQueryLiveData by calling its invalidate().
 */
package com.lorvalia.main.db.dao;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;

import java.util.Set;

class PairedDeviceReportObserver extends InvalidationTracker.Observer {
  PairedDeviceReportObserver(PairedDeviceReportQueryLiveData owner, String arg0, String...
      others) {
    super(arg0, others);
    this.owner = owner;
  }

  @Override
  public void onInvalidated(@NonNull Set<String> tables) {
    owner.invalidate();
  }

  final PairedDeviceReportQueryLiveData owner;
}
