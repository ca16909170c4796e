/*
 * Relays Room invalidation events for the listed tables to a PairedDeviceReportQueryLiveDataAlt by
 * calling its invalidate so it recomputes; which tables changed is not passed on.
 */
package com.lorvalia.main.db.dao;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;

import java.util.Set;

class PairedDeviceReportAltObserver extends InvalidationTracker.Observer {
  final PairedDeviceReportQueryLiveDataAlt owner;

  PairedDeviceReportAltObserver(PairedDeviceReportQueryLiveDataAlt owner, String firstTable,
      String... rest) {
    super(firstTable, rest);
    this.owner = owner;
  }

  // Forwards table invalidation to the owning live data.
  @Override
  public void onInvalidated(@NonNull Set<String> tables) {
    owner.invalidate();
  }
}
