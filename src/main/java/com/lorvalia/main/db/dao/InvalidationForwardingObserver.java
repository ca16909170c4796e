/*
 * Relays Room invalidation events for the tables named at construction to a PaymentReportLiveData
 * by calling its invalidate; the set of changed tables is ignored.
 */
package com.lorvalia.main.db.dao;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;

import java.util.Set;

class InvalidationForwardingObserver extends InvalidationTracker.Observer {
  final PaymentReportLiveData owner;

  InvalidationForwardingObserver(PaymentReportLiveData owner, String firstTable,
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
