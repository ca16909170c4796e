/*
 * Relays a change to any table named at construction, here computer_devices, to its owning
 * ComputerDeviceListLiveData, whose invalidate() schedules a new query.
 */
package com.lorvalia.main.db.dao;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;

import java.util.Set;

class ComputerDeviceListObserver extends InvalidationTracker.Observer {
  ComputerDeviceListObserver(ComputerDeviceListLiveData owner, String arg0, String...
      others) {
    super(arg0, others);
    this.owner = owner;
  }

  @Override
  public void onInvalidated(@NonNull Set<String> tables) {
    owner.invalidate();
  }

  final ComputerDeviceListLiveData owner;
}
