/*
 * Renews the Bluetooth discoverable window through the discoverer's handler, then reschedules
 * itself, so it repeats until the discoverer removes the pending callback.
 */
package com.lorvalia.main;

class DiscoverableTimeoutTask implements Runnable {
    final MainApplication.BluetoothDiscoverer discoverer;

    DiscoverableTimeoutTask(MainApplication.BluetoothDiscoverer discoverer) {
      this.discoverer = discoverer;
    }

    @Override
    public void run() {
      // Re-discoverable for specified duration
      discoverer.bluetooth.setDiscoverableTimeout();

      // 305 * 1000 ms, so the renewal repeats every 305 seconds.
      discoverer.handler.postDelayed(discoverer.discoverableTask, 305 * 1000);
    }
  }
