/*
 * Connects Room's invalidation tracker to a PaymentReportQueryLiveData: when a listed table
 * changes, the owner is invalidated, which makes it recompute its query result.
 */
package com.lorvalia.main.db.dao;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;

import java.util.Set;

class PaymentReportObserver extends InvalidationTracker.Observer {
  final PaymentReportQueryLiveData owner;

  PaymentReportObserver(PaymentReportQueryLiveData owner, String firstTable, String... rest) {
    super(firstTable, rest);
    this.owner = owner;
  }

  // Forwards table invalidation to the owning live data.
  @Override
  public void onInvalidated(@NonNull Set<String> tables) {
    owner.invalidate();
  }
}
