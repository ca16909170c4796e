/*
 * Forwards an invalidation of the tables named at construction, here computer_devices, to its
 * ComputerDeviceLiveData, whose invalidate() schedules a fresh single-row read.
 */
package com.lorvalia.main.db.dao;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;

import java.util.Set;

class ComputerDeviceObserver extends InvalidationTracker.Observer {
  ComputerDeviceObserver(ComputerDeviceLiveData owner, String arg0, String... others) {
    super(arg0, others);
    this.owner = owner;
  }

  @Override
  public void onInvalidated(@NonNull Set<String> tables) {
    owner.invalidate();
  }

  final ComputerDeviceLiveData owner;
}
