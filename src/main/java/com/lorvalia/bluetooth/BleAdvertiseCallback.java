/*
 * Receives the outcome of a BLE advertising start and only logs it under the owning advertiser's
 * tag. It changes no state and never retries.
 */
package com.lorvalia.bluetooth;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;

import com.lorvalia.utility.log.Logger;

class BleAdvertiseCallback extends AdvertiseCallback {

    final BleAdvertiser advertiser;

    BleAdvertiseCallback(BleAdvertiser advertiser) {
        super();
        this.advertiser = advertiser;
    }

    @Override
    public  void onStartFailure(int error) {
        // error is one of the AdvertiseCallback ADVERTISE_FAILED_* codes and is logged only as a
        // number.
        Logger.log(Logger.LogLevel.Debug, advertiser.tag, "mAdvertiseCallback onStartFailure()... " + error);
    }

    @Override
    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
        Logger.log(Logger.LogLevel.Debug, advertiser.tag, "mAdvertiseCallback onStartSuccess()...");
    }
}
